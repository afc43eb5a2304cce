package io.privonor.wave.tcf

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.internal.f
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import java.lang.reflect.Constructor

internal class AdditionalVendorJsonAdapter(
    joshi: c0,
) : j0<AdditionalVendor>() {
    private val options: p0 =
        o0.a(
            "id",
            "name",
            "pp",
            "enabled",
            "isGoogle",
        )
    private val intAdapter: j0<Int> = joshi.a(Int::class.java, emptySet(), "id")
    private val stringAdapter: j0<String> = joshi.a(String::class.java, emptySet(), "name")
    private val booleanAdapter: j0<Boolean> = joshi.a(Boolean::class.java, emptySet(), "enabled")

    /**
     * Two threads may both look up the constructor; either result is stored, and later calls reuse
     * it.
     */
    @Volatile
    private var constructorCache: Constructor<AdditionalVendor>? = null

    override fun fromJson(reader: r0): AdditionalVendor {
        // Starts with every bit set; reading enabled clears bit 3 (8) and isGoogle clears bit 4
        // (16), so a set bit means that key was never read.
        var localMask = -1
        reader.b()
        var id: Int? = null
        var name: String? = null
        var pp: String? = null
        // These start as false to match the class defaults, but only a non-null value from the
        // adapter clears the mask bit.
        var enabled: Boolean? = false
        var isGoogle: Boolean? = false
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }

                // A null for any field throws f.b at once, so the flags can never be null after
                // the loop.
                0 ->
                    id = intAdapter.fromJson(reader) ?: throw f.b("id", "id", reader)

                1 ->
                    name =
                        stringAdapter.fromJson(reader)
                            ?: throw f.b(
                                "name",
                                "name",
                                reader,
                            )

                2 ->
                    pp =
                        stringAdapter.fromJson(reader)
                            ?: throw f.b(
                                "pp",
                                "pp",
                                reader,
                            )

                3 -> {
                    enabled =
                        booleanAdapter.fromJson(reader)
                            ?: throw f.b("enabled", "enabled", reader)
                    localMask = localMask and 8.inv()
                }

                4 -> {
                    isGoogle =
                        booleanAdapter.fromJson(reader)
                            ?: throw f.b("isGoogle", "isGoogle", reader)
                    localMask = localMask and 16.inv()
                }
            }
        }
        reader.d()
        // 0xFFFFFFE7 is -1 with bits 3 and 4 cleared (-1 and not 8 and not 16), meaning both flags
        // were read, so the plain constructor can take them with !!.
        return if (localMask == 0xFFFFFFE7.toInt()) {
            AdditionalVendor(
                id = id ?: throw f.a("id", "id", reader),
                name = name ?: throw f.a("name", "name", reader),
                pp = pp ?: throw f.a("pp", "pp", reader),
                enabled = enabled!!,
                isGoogle = isGoogle!!,
            )
        } else {
            // Kotlin's synthetic defaults constructor takes the five fields, an Int mask and one
            // trailing argument passed as null; a set mask bit makes that parameter use its
            // default.
            val localConstructor: Constructor<AdditionalVendor> =
                constructorCache
                    ?: AdditionalVendor::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        f.d,
                    ).also {
                        constructorCache = it
                    }
            // The flags are passed even when their bits are set, where the class default replaces
            // them; the required fields still throw f.a if absent.
            localConstructor.newInstance(
                id ?: throw f.a("id", "id", reader),
                name ?: throw f.a("name", "name", reader),
                pp ?: throw f.a("pp", "pp", reader),
                enabled,
                isGoogle,
                localMask,
                null,
            )
        }
    }

    override fun toJson(
        writer: b1,
        value: AdditionalVendor?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written in declaration order, and both flags are always written, including
        // default false.
        writer.b()
        writer.a("id")
        intAdapter.toJson(writer, value.id)
        writer.a("name")
        stringAdapter.toJson(writer, value.name)
        writer.a("pp")
        stringAdapter.toJson(writer, value.pp)
        writer.a("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.a("isGoogle")
        booleanAdapter.toJson(writer, value.isGoogle)
        writer.e()
    }

    override fun toString(): String =
        buildString(38) {
            append("GeneratedJsonAdapter(")
            append("AdditionalVendor")
            append(')')
        }
}
