/*
 * Stand-in for the maker's JSON library (see Joshi.kt): the names a reader selects from, over
 * Moshi's JsonReader.Options. p0 and o0 are the second names of JsonOptions and JsonOptionsFactory.
 */
package io.privonor.joshi

class JsonOptions internal constructor(internal val delegate: com.squareup.moshi.JsonReader.Options)

object JsonOptionsFactory {
    fun of(vararg names: String) = JsonOptions(com.squareup.moshi.JsonReader.Options.of(*names))

    fun a(vararg names: String) = of(*names)
}

typealias p0 = JsonOptions
typealias o0 = JsonOptionsFactory
