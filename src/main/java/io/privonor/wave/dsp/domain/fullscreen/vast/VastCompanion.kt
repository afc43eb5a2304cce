/*
 * Holds one companion creative of a VAST ad: its static, HTML or iframe resource, the click
 * targets and a map of tracking events. The properties are mutable vars with defaults, so any key
 * absent from the JSON leaves its property null or, for trackingEvents, an empty map.
 */
package io.privonor.wave.dsp.domain.fullscreen.vast

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VastCompanion(
    var staticResource: String? = null,
    var staticMimeType: String? = null,
    var htmlResource: String? = null,
    var trackingEvents: Map<String, String> = mapOf(),
    var clickThrough: String? = null,
    var iframeResource: String? = null,
    var staticResourceFilePath:  String? = null,
    var clickTracking: String? = null,
) {

    override fun toString(): String {
        return "VastCompanion(" +
                "staticResource=$staticResource, " +
                "staticMimeType=$staticMimeType, " +
                "htmlResource=$htmlResource, " +
                "trackingEvents=$trackingEvents, " +
                "clickThrough="+ clickThrough + ", " +
                "iframeResource=" + iframeResource + ", "+
                "staticResourceFilePath=" + staticResourceFilePath + ", "+
                "clickTracking=$clickTracking)"
    }

}
