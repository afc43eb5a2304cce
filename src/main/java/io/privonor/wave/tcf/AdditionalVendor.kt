package io.privonor.wave.tcf

import io.privonor.joshi.k0

/**
 * enabled is mutable, and both flags default to false when their keys are absent.
 */
@k0
data class AdditionalVendor(
    val id: Int,
    val name: String,
    val pp: String,
    var enabled: Boolean = false,
    val isGoogle: Boolean = false,
)
