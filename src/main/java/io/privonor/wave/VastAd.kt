package io.privonor.wave

import io.privonor.wave.dsp.domain.fullscreen.vast.VastModel

/**
 * What VastPlayer plays: the picked media file, impressions and clicks of a VastModel.
 */
data class VastAd(
    val media: Media?,
    val impressionUrls: List<String>,
    val videoClicks: VideoClicks?,
) {
    data class Media(val url: String, val localPath: String?, val duration: Int)

    data class VideoClicks(val clickThroughUrl: String?, val clickTrackingUrls: List<String>)

    companion object {
        fun from(model: VastModel) = VastAd(
            media = model.pickedMediaFile.let { Media(it.value, it.mediaLocalPath, it.duration) },
            impressionUrls = model.impressions,
            videoClicks = model.videoClicks?.let { VideoClicks(it.clickThrough, it.clickTrackings) },
        )
    }
}
