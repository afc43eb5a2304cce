package io.privonor.wave.tcf

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.internal.f
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0

internal class DataCategoryJsonAdapter(
    joshi: c0,
) : j0<DataCategory>() {
    /**
     * Indexes 0 to 2 in fromJson follow this order of names; index -1 changes no field.
     */
    private val options: p0 = o0.a("id", "name", "description")
    private val intAdapter: j0<Int> = joshi.a(Int::class.java, emptySet(), "id")
    private val stringAdapter: j0<String> = joshi.a(String::class.java, emptySet(), "name")

    /**
     * A repeated key keeps the last value, but a null anywhere throws f.b immediately.
     */
    override fun fromJson(reader: r0): DataCategory {
        reader.b()
        var id: Int? = null
        var name: String? = null
        var description: String? = null
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }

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
                    description =
                        stringAdapter.fromJson(reader)
                            ?: throw f.b(
                                "description",
                                "description",
                                reader,
                            )
            }
        }
        // Fields never read throw f.a here, checked in order id, name, description, so the first
        // missing one is named.
        reader.d()
        return DataCategory(
            id = id ?: throw f.a("id", "id", reader),
            name = name ?: throw f.a("name", "name", reader),
            description = description ?: throw f.a("description", "description", reader),
        )
    }

    /**
     * Null is rejected rather than written; the message names the wrapper to use instead.
     */
    override fun toJson(
        writer: b1,
        value: DataCategory?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        writer.a("id")
        intAdapter.toJson(writer, value.id)
        writer.a("name")
        stringAdapter.toJson(writer, value.name)
        writer.a("description")
        stringAdapter.toJson(writer, value.description)
        writer.e()
    }

    override fun toString(): String =
        buildString(34) {
            append("GeneratedJsonAdapter(")
            append("DataCategory")
            append(')')
        }
}
