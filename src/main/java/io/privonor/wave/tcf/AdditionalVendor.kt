/*
 * Describes an extra vendor by id, name and pp; enabled is mutable, and both flags default to
 * false.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdditionalVendor(
    val id: Int,
    val name: String,
    val pp: String,
    var enabled: Boolean = false,
    val isGoogle: Boolean = false,
)
