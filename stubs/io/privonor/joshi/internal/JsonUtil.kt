/* Stand-in for the maker's JSON library (see Joshi.kt): the errors and marker its adapters use, from Moshi's. f is its second name. */
package io.privonor.joshi.internal

import com.squareup.moshi.JsonDataException
import io.privonor.joshi.JsonReader

object JsonUtil {
    @JvmField
    val DEFAULT_CONSTRUCTOR_MARKER: Class<*> = com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER!!

    fun missingProperty(propertyName: String, jsonName: String, reader: JsonReader): JsonDataException =
        com.squareup.moshi.internal.Util.missingProperty(propertyName, jsonName, reader.delegate)

    fun unexpectedNull(propertyName: String, jsonName: String, reader: JsonReader): JsonDataException =
        com.squareup.moshi.internal.Util.unexpectedNull(propertyName, jsonName, reader.delegate)

    val d: Class<*> get() = DEFAULT_CONSTRUCTOR_MARKER

    val d_3: Class<*> get() = DEFAULT_CONSTRUCTOR_MARKER

    fun a(propertyName: String, jsonName: String, reader: JsonReader) = missingProperty(propertyName, jsonName, reader)

    fun b(propertyName: String, jsonName: String, reader: JsonReader) = unexpectedNull(propertyName, jsonName, reader)
}

typealias f = JsonUtil
