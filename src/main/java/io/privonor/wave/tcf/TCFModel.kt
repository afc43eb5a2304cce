/*
 * Pairs a TCF message with an optional, reassignable TCFConfig.
 */
package io.privonor.wave.tcf

import com.squareup.moshi.JsonClass
import io.privonor.wave.api.config.service.v1.TCF

@JsonClass(generateAdapter = true)
data class TCFModel(
    val tcf: TCF,
    var tcfConfig: TCFConfig? = null
)
