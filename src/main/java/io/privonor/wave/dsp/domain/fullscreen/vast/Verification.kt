/*
 * Holds one ad verification entry: a vendor, a JavaScript resource and its parameters, all
 * optional strings that default to null and can change after creation.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so its adapter tracks which keys were present with a bit mask.
 */
@JsonClass(generateAdapter = true)
data class Verification(
    var vendor: String? = null,
    var javascriptResource: String? = null,
    var verificationParameters: String? = null
) {
    override fun toString(): String {
        return "Verification(vendor=$vendor, javascriptResource=$javascriptResource, verificationParameters=$verificationParameters)"
    }
}
