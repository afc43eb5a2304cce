package io.privonor.wave

import org.json.JSONObject
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicReference

/**
 * Sends the ad screen's events: tracking events to their URLs, the SDK's own to the server's
 * events path with the ad's ids. The URLs are picked at once; the sending runs off the main thread.
 */
internal class AdTracker(private val adStore: AdStore) {
    private val ad = AtomicReference<AdResponse?>()

    fun track(event: WaveEvent) {
        // The stored ad, or the one that was shown until its dismissal cleared the store.
        val adResponse = adStore.currentAd().get()?.adResponse?.also { ad.set(it) } ?: ad.get()
        when (event) {
            is TrackingEvent -> {
                val urls = event.urls.ifEmpty { adResponse?.vast?.trackingUrls?.get(event.name).orEmpty() }
                urls.forEach { send(it) }
            }
            is CreativeTypeEvent -> sendEvent("CREATIVE_TYPE", mapOf("type" to event.type), adResponse)
            is UserActionEvent -> {
                sendEvent("USER_ACTION", event.data + ("action" to event.action), adResponse)
                event.urls.forEach { send(it) }
            }
        }
    }

    fun sendEvent(name: String, data: Map<String, String>, adResponse: AdResponse?) {
        val body = JSONObject(data)
            .put("event", name)
            .put("requestId", adResponse?.requestId)
            .put("placementId", adResponse?.details?.placementId)
            .put("adId", adResponse?.details?.adId)
            .toString()
        send(Http.serverUrl("/events"), body)
    }

    /**
     * Forgets the ad of the screen that closed.
     */
    fun release() {
        ad.set(null)
    }

    private fun send(url: String, json: String? = null) {
        PrivonorUtils.launch(Callable {
            try {
                if (json == null) Http.get(url) else Http.post(url, json)
            } catch (e: Exception) {
                Logger.error("AdTracker#send: $url failed", e)
            }
        })
    }
}
