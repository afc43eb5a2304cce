package io.privonor.wave.tcf

import io.privonor.joshi.JsonClass

/**
 * specialFeatures is the only field JSON may omit or null.
 */
@JsonClass
data class Stack(
    val id: Int,
    val purposes: List<Int>,
    val specialFeatures: List<Int>?,
    val name: String,
    val description: String
)
