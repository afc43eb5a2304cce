package io.privonor.wave.tcf

import io.privonor.joshi.k0

/**
 * All three fields are required; its adapter rejects a missing or null one.
 */
@k0
data class DataCategory(
    val id: Int,
    val name: String,
    val description: String,
)
