/*
 * Groups parsed VAST ad data: lists of tracking URLs keyed by string, the chosen media file,
 * impression URLs, and optional click, companion and verification data.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonClass

/**
 * It has no default values, so its adapter calls the constructor directly, and trackingUrls,
 * pickedMediaFile and impressions must appear in the JSON.
 */
@JsonClass(generateAdapter = true)
data class VastModel(
    val trackingUrls: Map<String, List<String>>,
    val pickedMediaFile: VastMediaFile,
    val impressions: List<String>,
    val videoClicks: VideoClicks?,
    val companion: VastCompanion?,
    val verifications: List<Verification>?
) {
    /**
     * Nested objects print through their own toString, so pickedMediaFile appears in full.
     */
    override fun toString(): String {
        return "VastModel(trackingUrls=$trackingUrls, pickedMediaFile=$pickedMediaFile, impressions=$impressions, videoClicks=$videoClicks, companion=$companion, verifications=$verifications)"
    }

}
