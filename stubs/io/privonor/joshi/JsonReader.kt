/* Stand-in for the maker's JSON library (see Joshi.kt): its reader, over Moshi's. r0 is its second name. */
package io.privonor.joshi

class JsonReader internal constructor(internal val delegate: com.squareup.moshi.JsonReader) {
    fun beginObject() = delegate.beginObject()

    fun endObject() = delegate.endObject()

    fun hasNext(): Boolean = delegate.hasNext()

    fun selectName(options: JsonOptions): Int = delegate.selectName(options.delegate)

    fun skipName() = delegate.skipName()

    fun skipValue() = delegate.skipValue()

    fun b() = beginObject()

    fun d() = endObject()

    fun f(): Boolean = hasNext()

    fun a(options: JsonOptions): Int = selectName(options)

    fun r() = skipName()

    fun s() = skipValue()
}

typealias r0 = JsonReader
