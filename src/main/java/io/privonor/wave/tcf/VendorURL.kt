/*
 * Per-language vendor links: required langId and privacy, optional legIntClaim.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VendorURL(
    val langId: String,
    val privacy: String,
    val legIntClaim: String?
)
