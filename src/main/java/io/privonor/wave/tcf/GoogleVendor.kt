package io.privonor.wave.tcf

import io.privonor.joshi.JsonClass

/**
 * id, name and pp are required; otherPartnerId may be null, and enabled defaults to false.
 */
@JsonClass
data class GoogleVendor(
    val id: Int,
    val name: String,
    val pp: String,
    val otherPartnerId: Int?,
    var enabled: Boolean = false,
)
