package io.privonor.wave

import android.graphics.Point
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * The ad screen's state and what its renderers tell it, read from the activity's [inputData].
 */
internal class AdViewModel(inputData: Bundle) : ViewModel() {
    val state = AdViewState(inputData)

    val adStore: AdStore = ServiceLocator.adStore

    val adRepository: AdRepository = ServiceLocator.adRepository

    val adListener: AdListener
        get() = ServiceLocator.adListener

    val viewabilityTracker = ViewabilityTracker { track(TrackingEvent("VIEWABLE")) }

    val isClickInProgress = AtomicBoolean(false)

    /**
     * The loaded ad's content: a VastAd, or an MRAID ad's markup.
     */
    val adData = MutableLiveData<Any?>()

    val layoutUpdate = MutableLiveData<Unit>()

    val urlToOpen = MutableLiveData<String?>()

    val urlHandled = MutableLiveData<Unit>()

    val adAction = MutableLiveData<AdAction>()

    val admUpdate = MutableLiveData<String>()

    val renderingMode = MutableLiveData<String>()

    val appIconUrl = MutableLiveData<String>()

    fun loadedAd(): LoadedAd? = adStore.currentAd().get()

    fun track(event: WaveEvent) {
        ServiceLocator.tracker.track(event)
    }

    /**
     * Opens the click-through URL, one click at a time.
     */
    fun clickThrough(url: String?) {
        if (!url.isNullOrEmpty() && isClickInProgress.compareAndSet(false, true)) {
            urlToOpen.postValue(url)
        }
    }

    fun screenTypeOf(screen: AdScreen?): String = when (screen) {
        is AdContentScreen -> "CONTENT"
        is AdEndCardScreen -> "END_CARD"
        null -> "NONE"
    }

    fun eventDataOf(screenType: String): Map<String, String> =
        mapOf("screenType" to screenType, "adViewType" to state.adViewType().name)

    fun reportError(
        errorCode: String,
        cause: Exception,
        adResponse: AdResponse?,
        errorDetails: Map<String, String> = emptyMap()
    ) {
        ServiceLocator.errorReporter().report(errorCode, cause, adResponse, errorDetails)
    }
}

internal class AdViewState(inputData: Bundle) {
    private val adViewType = inputData.getString("adViewType")?.let { AdViewType.valueOf(it) } ?: AdViewType.UNKNOWN

    private val placementType = inputData.getInt("placementType", Wave.PLACEMENT_INTERSTITIAL)

    private val countdownPosition = AtomicReference<Point?>()

    val screen = AtomicReference<AdScreen?>()

    val playbackPosition = AtomicLong()

    fun adViewType(): AdViewType = adViewType

    fun currentScreen(): AdScreen? = screen.get()

    /**
     * Where the video was, in milliseconds, for playback to resume there.
     */
    fun playbackState(): Long = playbackPosition.get()

    fun countdownPosition(): AtomicReference<Point?> = countdownPosition

    fun isRewarded(): Boolean = placementType == Wave.PLACEMENT_REWARDED
}

enum class AdAction {
    CLOSE
}

/**
 * What the ad screen shows: the ad's content, then possibly its end card.
 */
sealed class AdScreen

class AdContentScreen(val viewType: AdViewType) : AdScreen()

class AdEndCardScreen : AdScreen()

class AdException(message: String) : Exception(message)

class AdError(message: String, val errorCode: String) : Exception(message)
