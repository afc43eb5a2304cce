/*
 * Defines what VastPlayer reports. Its event listener gets sealed events for start, failure with
 * an AdError, sound changes and layout ticks. VastProgressListener gets the ad's own callbacks:
 * start, clicks, tracking events and completion.
 */
package io.privonor.wave

/**
 * What VastPlayer tells its event listener.
 */
sealed class VastPlayerEvent {
    object Started : VastPlayerEvent()

    class Failed(val error: AdError) : VastPlayerEvent()

    class VolumeChanged(val soundOn: Boolean) : VastPlayerEvent()

    /**
     * A tick of the layout timer, on the main thread.
     */
    object LayoutUpdate : VastPlayerEvent()
}

fun interface VastPlayerEventListener {
    fun onEvent(event: VastPlayerEvent)
}

/**
 * Playback as the ad sees it: start, clicks, tracking events and completion.
 */
interface VastProgressListener {
    fun onStart()

    fun onClick(clickThroughUrl: String?)

    fun onTrackingEvent(event: TrackingEvent)

    fun onComplete()
}
