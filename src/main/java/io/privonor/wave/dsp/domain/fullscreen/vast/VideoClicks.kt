/*
 * Holds click data for a video ad: an optional click-through value and two required string lists.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoClicks(
    val clickThrough: String?,
    val clickTrackings: List<String>,
    val customClicks: List<String>,
)
