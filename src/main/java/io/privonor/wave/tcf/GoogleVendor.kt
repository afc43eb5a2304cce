package io.privonor.wave.tcf

import com.squareup.moshi.JsonClass

/**
 * id, name and pp are required; otherPartnerId may be null, and enabled defaults to false.
 */
@JsonClass(generateAdapter = true)
data class GoogleVendor(
    val id: Int,
    val name: String,
    val pp: String,
    val otherPartnerId: Int?,
    var enabled: Boolean = false,
)
