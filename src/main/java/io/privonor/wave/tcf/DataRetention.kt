package io.privonor.wave.tcf

import io.privonor.joshi.k0

/**
 * Every field is optional; an absent or null key leaves it null.
 */
@k0
data class DataRetention(
    val stdRetention: Int?,
    val purposes: Map<String, Int>?,
    val specialPurposes: Map<String, Int>?,
)
