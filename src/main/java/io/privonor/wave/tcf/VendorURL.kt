package io.privonor.wave.tcf

import io.privonor.joshi.k0

/**
 * langId and privacy must be present and non-null in JSON. legIntClaim may be absent or null.
 */
@k0
data class VendorURL(
    val langId: String,
    val privacy: String,
    val legIntClaim: String?
)
