/*
 * Reads and writes GoogleVendor as a JSON object with the keys id, name, pp, otherPartnerId and
 * enabled, and passes each value through an adapter obtained from Moshi. fromJson collects the
 * fields into nullable locals and records in a bit of mask0 whether enabled was read. It then
 * calls either the plain constructor or a reflective Kotlin defaults constructor, which it caches
 * after the first lookup. toJson writes all five keys in a fixed order.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GoogleVendorJsonAdapter(moshi: Moshi) : JsonAdapter<GoogleVendor>() {
    /**
     * selectName returns indices in this order, and the when branches in fromJson depend on them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "pp", "otherPartnerId", "enabled")

    private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Uses the boxed Integer type, unlike idAdapter, so a JSON null reads as null; that is why
     * branch 3 has no null check.
     */
    private val otherPartnerIdAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "otherPartnerId")

    private val enabledAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "enabled")

    @Volatile
    private var cachedConstructor: Constructor<GoogleVendor>? = null

    /**
     * Unknown keys are skipped along with their values, and a repeated key keeps its last value. A
     * JSON null for a required key throws unexpectedNull, and an absent required key throws
     * missingProperty.
     */
    override fun fromJson(reader: JsonReader): GoogleVendor {
        var result: GoogleVendor
        reader.beginObject()
        var id: Int? = null
        var name: String? = null
        var pp: String? = null
        var otherPartnerId: Int? = null
        var enabled: Boolean? = false
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = idAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    name = nameAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                2 -> {
                    pp = nameAdapter.fromJson(reader)
                    if (pp == null) {
                        throw Util.unexpectedNull("pp", "pp", reader)
                    }
                }
                3 -> otherPartnerId = otherPartnerIdAdapter.fromJson(reader)
                4 -> {
                    enabled = enabledAdapter.fromJson(reader)
                    if (enabled == null) {
                        throw Util.unexpectedNull("enabled", "enabled", reader)
                    }
                    // Clears bit 4, which stands for enabled: -1 and not 0x10 gives -17.
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // -17 means enabled was read, and a JSON null for it would already have thrown, so
        // enabled!! holds here.
        result = if (mask0 == -17) {
            GoogleVendor(
                    id ?: throw Util.missingProperty("id", "id", reader),
                    name ?: throw Util.missingProperty("name", "name", reader),
                    pp ?: throw Util.missingProperty("pp", "pp", reader),
                otherPartnerId,
                    enabled!!,
            )
        } else {
            // enabled was absent and mask0 is still -1, so the mask makes the Kotlin defaults
            // constructor use GoogleVendor's own default for enabled instead of the false passed
            // in.
            var cachedConstructor = cachedConstructor
            if (cachedConstructor == null) {
                // The types must match exactly: the five properties, then the int mask, then the
                // marker; otherwise NoSuchMethodException is thrown.
                cachedConstructor = GoogleVendor::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType,
                        String::class.java,
                    String::class.java,
                        Int::class.javaObjectType,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                this.cachedConstructor = cachedConstructor
            }
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            if (name == null) {
                throw Util.missingProperty("name", "name", reader)
            }
            if (pp == null) {
                throw Util.missingProperty("pp", "pp", reader)
            }
            cachedConstructor.newInstance(
                    id,
                    name,
                    pp,
                    otherPartnerId,
                    enabled,
                    mask0,
                null,
            )
        }
        return result
    }

    /**
     * otherPartnerId is named even when it is null, and its nullable adapter receives that null.
     */
    override fun toJson(writer: JsonWriter, value: GoogleVendor?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("name")
        nameAdapter.toJson(writer, value.name)
        writer.name("pp")
        nameAdapter.toJson(writer, value.pp)
        writer.name("otherPartnerId")
        otherPartnerIdAdapter.toJson(writer, value.otherPartnerId)
        writer.name("enabled")
        enabledAdapter.toJson(writer, value.enabled)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GoogleVendor)"

}
