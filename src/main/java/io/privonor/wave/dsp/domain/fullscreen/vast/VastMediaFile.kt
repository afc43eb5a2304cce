/*
 * Holds one media file entry of a VAST ad: a required source string, optional id, delivery, type
 * and API framework strings, numeric bitrate and size, and two scaling flags. It also has two
 * mutable fields, mediaLocalPath and duration, which default to null and 0.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonClass

/**
 * Moshi serializes this class through VastMediaFileJsonAdapter, which falls back on the defaults
 * of mediaLocalPath and duration when their keys are absent.
 */
@JsonClass(generateAdapter = true)
data class VastMediaFile(
    val value: String,
    val id: String?,
    val delivery: String?,
    val type: String?,
    val bitrate: Int,
    val width: Int,
    val height: Int,
    val scalable: Boolean,
    val maintainAspectRatio: Boolean,
    val apiFramework: String?,
    var mediaLocalPath: String? = null,
    var duration: Int = 0
) {
    /**
     * Lists every property, including the two mutable ones, so later changes to mediaLocalPath or
     * duration show in the text.
     */
    override fun toString(): String {
        return "VastMediaFile(value=$value, id=$id, delivery=$delivery, type=$type, bitrate=$bitrate, width=$width, height=$height, scalable=$scalable, maintainAspectRatio=$maintainAspectRatio, apiFramework=$apiFramework, mediaLocalPath=$mediaLocalPath, duration=$duration)"
    }
}
