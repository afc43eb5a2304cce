/*
 * Maps okio ByteString to and from JSON strings through Moshi, turning each byte into one
 * ISO-8859-1 character with the same code.
 */
package io.privonor.wave.util.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import okio.ByteString
import okio.ByteString.Companion.encode

import kotlin.text.Charsets

class ByteStringJsonAdapter {
    @FromJson
    fun fromJson(json: String): ByteString = json.encode(Charsets.ISO_8859_1)

    @ToJson
    fun toJson(byteString: ByteString): String = byteString.string(Charsets.ISO_8859_1)
}
