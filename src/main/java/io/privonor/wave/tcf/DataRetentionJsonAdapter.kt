package io.privonor.wave.tcf

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.c2
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0

internal class DataRetentionJsonAdapter(
    joshi: c0,
) : j0<DataRetention>() {
    private val options: p0 = o0.a("stdRetention", "purposes", "specialPurposes")
    /**
     * Uses the boxed Integer type so that a null result can be returned and stored.
     */
    private val integerAdapter: j0<Int?> =
        joshi.a(
            Int::class.javaObjectType,
            emptySet(),
            "stdRetention",
        )
    /**
     * One adapter serves both maps; map keys are strings, and values use the boxed Integer type.
     */
    private val mapAdapter: j0<Map<String, Int>?> =
        joshi.a(
            c2.a(
                Map::class.java,
                String::class.java,
                Int::class.javaObjectType,
            ),
            emptySet(),
            "purposes",
        )

    /**
     * Nothing throws for missing fields: an absent key and an explicit null both end as null.
     */
    override fun fromJson(reader: r0): DataRetention {
        reader.b()
        var stdRetention: Int? = null
        var purposes: Map<String, Int>? = null
        var specialPurposes: Map<String, Int>? = null
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }

                // A repeated key overwrites the earlier value, including with null.
                0 -> stdRetention = integerAdapter.fromJson(reader)

                1 -> purposes = mapAdapter.fromJson(reader)

                2 -> specialPurposes = mapAdapter.fromJson(reader)
            }
        }
        reader.d()
        return DataRetention(
            stdRetention = stdRetention,
            purposes = purposes,
            specialPurposes = specialPurposes,
        )
    }

    override fun toJson(
        writer: b1,
        value: DataRetention?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each field is handed to its adapter even when null, in declaration order.
        writer.b()
        writer.a("stdRetention")
        integerAdapter.toJson(writer, value.stdRetention)
        writer.a("purposes")
        mapAdapter.toJson(writer, value.purposes)
        writer.a("specialPurposes")
        mapAdapter.toJson(writer, value.specialPurposes)
        writer.e()
    }

    override fun toString(): String =
        buildString(35) {
            append("GeneratedJsonAdapter(")
            append("DataRetention")
            append(')')
        }
}
