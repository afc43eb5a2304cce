package io.privonor.wave.dsp.domain.fullscreen.vast

import io.privonor.joshi.k0

/**
 * Only videoClicks, companion and verifications may be null. No property has a default, so JSON
 * must supply the other three.
 */
@k0
data class VastModel(
    val trackingUrls: Map<String, List<String>>,
    val pickedMediaFile: VastMediaFile,
    val impressions: List<String>,
    val videoClicks: VideoClicks?,
    val companion: VastCompanion?,
    val verifications: List<Verification>?
) {
    override fun toString(): String {
        return "VastModel(trackingUrls=$trackingUrls, pickedMediaFile=$pickedMediaFile, impressions=$impressions, videoClicks=$videoClicks, companion=$companion, verifications=$verifications)"
    }

}
