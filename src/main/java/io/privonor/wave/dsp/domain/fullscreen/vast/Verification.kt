package io.privonor.wave.dsp.domain.fullscreen.vast

import io.privonor.joshi.k0

/**
 * Every property is optional and defaults to null, so an empty JSON object yields all-null fields.
 */
@k0
data class Verification(
    var vendor: String? = null,
    var javascriptResource: String? = null,
    var verificationParameters: String? = null
) {
    override fun toString(): String {
        return "Verification(vendor=$vendor, javascriptResource=$javascriptResource, verificationParameters=$verificationParameters)"
    }
}
