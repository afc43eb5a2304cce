package io.privonor.wave

import io.privonor.wave.dsp.domain.fullscreen.vast.UIOptions
import io.privonor.wave.dsp.domain.fullscreen.vast.VastModel

/**
 * The server's answer to an ad request: a VAST ad ([vast]) or an MRAID one ([adm]).
 */
data class AdResponse(
    val requestId: String,
    val details: Details,
    val adViewType: AdViewType,
    val vast: VastModel? = null,
    val adm: String? = null,
    val uiOptions: UIOptions? = null,
) {
    data class Details(
        val placementId: String,
        val adId: String,
        val reward: Reward? = null,
    )

    data class Reward(val amount: Int)
}

enum class AdViewType {
    VAST,
    MRAID,
    UNKNOWN
}
