/* Stand-in for the maker's JSON library (see Joshi.kt): its writer, over Moshi's. b1 is its second name. */
package io.privonor.joshi

class JsonWriter internal constructor(internal val delegate: com.squareup.moshi.JsonWriter) {
    fun beginObject() {
        delegate.beginObject()
    }

    fun endObject() {
        delegate.endObject()
    }

    fun name(name: String) {
        delegate.name(name)
    }

    fun b() = beginObject()

    fun e() = endObject()

    fun a(name: String) = name(name)
}

typealias b1 = JsonWriter
