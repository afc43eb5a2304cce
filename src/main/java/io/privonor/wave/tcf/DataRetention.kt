/*
 * Retention data: an optional standard value and two optional maps from string keys to integers.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DataRetention(
    val stdRetention: Int?,
    val purposes: Map<String, Int>?,
    val specialPurposes: Map<String, Int>?,
)
