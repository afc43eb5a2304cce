package io.privonor.wave.dsp.domain.fullscreen.vast

import io.privonor.joshi.k0

/**
 * clickThrough may be null, but both lists must be present when read.
 */
@k0
data class VideoClicks(
    val clickThrough: String?,
    val clickTrackings: List<String>,
    val customClicks: List<String>,
)
