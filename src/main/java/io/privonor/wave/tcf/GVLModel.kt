package io.privonor.wave.tcf

import java.util.Date

/**
 * The IAB Global Vendor List, each map keyed by id.
 */
data class GVLModel(
    val lastUpdated: Date,
    val vendors: Map<String, Vendor>,
    val stacks: Map<String, Stack>,
    val dataCategories: Map<String, DataCategory>,
)
