/* Stand-in for the maker's JSON library (see Joshi.kt): its adapter type, over Moshi's. j0 is its second name. */
package io.privonor.joshi

abstract class JsonAdapter<T> {
    abstract fun fromJson(reader: JsonReader): T?

    abstract fun toJson(writer: JsonWriter, value: T?)

    fun fromJson(json: String): T? = toMoshi().fromJson(json)

    fun toJson(value: T?): String = toMoshi().toJson(value)

    internal open fun toMoshi(): com.squareup.moshi.JsonAdapter<T> = object : com.squareup.moshi.JsonAdapter<T>() {
        override fun fromJson(reader: com.squareup.moshi.JsonReader): T? = this@JsonAdapter.fromJson(JsonReader(reader))

        override fun toJson(writer: com.squareup.moshi.JsonWriter, value: T?) =
            this@JsonAdapter.toJson(JsonWriter(writer), value)
    }
}

internal class MoshiAdapter<T>(private val delegate: com.squareup.moshi.JsonAdapter<T>) : JsonAdapter<T>() {
    override fun fromJson(reader: JsonReader): T? = delegate.fromJson(reader.delegate)

    override fun toJson(writer: JsonWriter, value: T?) = delegate.toJson(writer.delegate, value)

    override fun toMoshi() = delegate
}

typealias j0<T> = JsonAdapter<T>
