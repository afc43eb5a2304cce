/*
 * Converts Stack to and from a JSON object with the keys id, purposes, specialFeatures, name and
 * description. fromJson gathers the known keys into nullable locals, skips unknown ones and calls
 * the constructor once the object is closed. Every property is passed explicitly, so no mask or
 * reflective constructor is needed. toJson writes the keys in the same order as options.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class StackJsonAdapter(moshi: Moshi) : JsonAdapter<Stack>() {
    /**
     * Indices 0 to 4 here select the when branches in fromJson, so the two must stay in step;
     * reordering one reads values into the wrong property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "purposes", "specialFeatures", "name", "description")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "purposes")

    /**
     * Built from the same List<Integer> type as listOfIntAdapter; only the Kotlin nullability
     * differs, and that is what lets specialFeatures be null.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "specialFeatures")

    /**
     * Shared by name and description, which are both non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * A repeated key keeps its last value. For example,
     * {"id":1,"purposes":[],"name":"a","description":"b"} yields a Stack with specialFeatures =
     * null.
     */
    override fun fromJson(reader: JsonReader): Stack {
        var result: Stack
        reader.beginObject()
        var id: Int? = null
        var purposes: List<Int>? = null
        var specialFeatures: List<Int>? = null
        var name: String? = null
        var description: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    purposes = listOfIntAdapter.fromJson(reader)
                    if (purposes == null) {
                        throw Util.unexpectedNull("purposes", "purposes", reader)
                    }
                }
                // An absent key and a JSON null both leave specialFeatures null, with no
                // exception.
                2 -> specialFeatures = nullableListOfIntAdapter.fromJson(reader)
                3 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                4 -> {
                    description = stringAdapter.fromJson(reader)
                    if (description == null) {
                        throw Util.unexpectedNull("description", "description", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in parameter order, so when several are absent only the first
        // of id, purposes, name and description is reported.
        result = Stack(
                id ?: throw Util.missingProperty("id", "id", reader),
            purposes ?: throw Util.missingProperty("purposes", "purposes", reader),
            specialFeatures,
                name ?: throw Util.missingProperty("name", "name", reader),
                description ?: throw Util.missingProperty("description", "description", reader),
        )
        return result
    }

    /**
     * A null specialFeatures is handed to the nullable adapter rather than failing here.
     */
    override fun toJson(writer: JsonWriter, value: Stack?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("purposes")
        listOfIntAdapter.toJson(writer, value.purposes)
        writer.name("specialFeatures")
        nullableListOfIntAdapter.toJson(writer, value.specialFeatures)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Stack)"

}
