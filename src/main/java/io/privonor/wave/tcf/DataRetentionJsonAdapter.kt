/*
 * Converts DataRetention to and from JSON with Moshi, and every field is optional. Reading fills
 * locals for the three known keys and skips the rest. It never throws for a missing key or a JSON
 * null. Writing emits all three keys in a fixed order.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class DataRetentionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DataRetention>() {
    private val options: JsonReader.Options = JsonReader.Options.of("stdRetention", "purposes", "specialPurposes")
    /**
     * The boxed Integer type is requested so that this adapter can yield null for stdRetention
     * instead of requiring a number.
     */
    private val integerAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "stdRetention",
        )
    /**
     * One map adapter serves both purposes and specialPurposes, which share the Map<String, Int>
     * type.
     */
    private val mapAdapter: JsonAdapter<Map<String, Int>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Int::class.javaObjectType,
            ),
            emptySet(),
            "purposes",
        )

    override fun fromJson(reader: JsonReader): DataRetention {
        reader.beginObject()
        var stdRetention: Int? = null
        var purposes: Map<String, Int>? = null
        var specialPurposes: Map<String, Int>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // Absent keys and explicit nulls both end as null, so an empty object {} gives all
                // three fields null.
                0 -> stdRetention = integerAdapter.fromJson(reader)

                1 -> purposes = mapAdapter.fromJson(reader)

                2 -> specialPurposes = mapAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return DataRetention(
            stdRetention = stdRetention,
            purposes = purposes,
            specialPurposes = specialPurposes,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: DataRetention?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stdRetention")
        integerAdapter.toJson(writer, value.stdRetention)
        writer.name("purposes")
        mapAdapter.toJson(writer, value.purposes)
        writer.name("specialPurposes")
        mapAdapter.toJson(writer, value.specialPurposes)
        writer.endObject()
    }

    /**
     * 35 is the exact length: 21 prefix characters, 13 for the name and the closing paren.
     */
    override fun toString(): String =
        buildString(35) {
            append("GeneratedJsonAdapter(")
            append("DataRetention")
            append(')')
        }
}
