/*
 * Stand-in for the maker's JSON library (see Joshi.kt): its annotations. JsonClass (k0) marks a
 * class that has its own <Name>JsonAdapter; y and b2 are Moshi's FromJson and ToJson.
 */
package io.privonor.joshi

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class JsonClass

typealias k0 = JsonClass
typealias y = com.squareup.moshi.FromJson
typealias b2 = com.squareup.moshi.ToJson
