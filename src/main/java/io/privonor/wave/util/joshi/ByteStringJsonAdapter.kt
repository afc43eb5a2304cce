package io.privonor.wave.util.joshi

import io.privonor.joshi.b2
import io.privonor.joshi.y

import okio.ByteString
import okio.ByteString.Companion.encode

import kotlin.text.Charsets

/**
 * ISO-8859-1 maps each byte 0–255 to exactly one char, so bytes round-trip unchanged.
 */
class ByteStringJsonAdapter {
    @y
    fun fromJson(json: String): ByteString = json.encode(Charsets.ISO_8859_1)

    @b2
    fun toJson(byteString: ByteString): String = byteString.string(Charsets.ISO_8859_1)
}
