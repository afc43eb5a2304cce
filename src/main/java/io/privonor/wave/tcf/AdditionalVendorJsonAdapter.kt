/*
 * Converts AdditionalVendor to and from JSON with Moshi. While reading, it records in a bit mask
 * which of the two defaulted flags appeared. If both appeared, it calls the primary constructor.
 * Otherwise it calls the Kotlin synthetic defaults constructor through reflection, so absent flags
 * get their declared defaults. id, name and pp are required on both paths, and writing always
 * emits all five keys.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AdditionalVendorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AdditionalVendor>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "name",
            "pp",
            "enabled",
            "isGoogle",
        )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "enabled")

    @Volatile
    private var constructorCache: Constructor<AdditionalVendor>? = null

    override fun fromJson(reader: JsonReader): AdditionalVendor {
        // All bits start set, meaning every parameter uses its default. Bit value 8 (enabled) and
        // bit value 16 (isGoogle), which match their parameter positions 3 and 4, are cleared when
        // those keys are read.
        var localMask = -1
        reader.beginObject()
        var id: Int? = null
        var name: String? = null
        var pp: String? = null
        // Starting the flags at false keeps them non-null for the reflective call, because Java
        // reflection rejects null for a primitive boolean parameter; the mask, not these values,
        // decides whether the defaults apply.
        var enabled: Boolean? = false
        var isGoogle: Boolean? = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // id, name and pp reject an explicit null immediately; if a key is absent,
                // missingProperty reports it after the loop.
                0 ->
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

                1 ->
                    name =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "name",
                                "name",
                                reader,
                            )

                2 ->
                    pp =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "pp",
                                "pp",
                                reader,
                            )

                // An explicit null for a flag throws rather than falling back to the default.
                3 -> {
                    enabled =
                        booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                    localMask = localMask and 8.inv()
                }

                4 -> {
                    isGoogle =
                        booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isGoogle", "isGoogle", reader)
                    localMask = localMask and 16.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFE7 is -1 with bit values 8 and 16 cleared, so this branch runs only when both
        // flags were present and no defaults are needed.
        return if (localMask == 0xFFFFFFE7.toInt()) {
            AdditionalVendor(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                pp = pp ?: throw Util.missingProperty("pp", "pp", reader),
                enabled = enabled!!,
                isGoogle = isGoogle!!,
            )
        } else {
            // Example: if only enabled is present, the mask is 0xFFFFFFF7. Bit 16 is still set, so
            // the synthetic constructor ignores the passed isGoogle and uses false.
            val localConstructor: Constructor<AdditionalVendor> =
                constructorCache
                    ?: AdditionalVendor::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also {
                        constructorCache = it
                    }
            // The arguments follow the synthetic signature: the five properties, then the mask,
            // then null for the default constructor marker.
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                pp ?: throw Util.missingProperty("pp", "pp", reader),
                enabled,
                isGoogle,
                localMask,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: AdditionalVendor?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("pp")
        stringAdapter.toJson(writer, value.pp)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("isGoogle")
        booleanAdapter.toJson(writer, value.isGoogle)
        writer.endObject()
    }

    /**
     * 38 is the exact length: 21 prefix characters, 16 for the name and the closing paren.
     */
    override fun toString(): String =
        buildString(38) {
            append("GeneratedJsonAdapter(")
            append("AdditionalVendor")
            append(')')
        }
}
