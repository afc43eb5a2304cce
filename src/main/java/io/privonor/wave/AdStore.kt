package io.privonor.wave

import java.util.concurrent.atomic.AtomicReference

/**
 * The ad that was loaded for the screen to show.
 */
internal class AdStore {
    private val currentAd = AtomicReference<LoadedAd?>()

    fun currentAd(): AtomicReference<LoadedAd?> = currentAd
}

/**
 * An ad with the files it was stored with; the media and companion paths are in [adResponse].
 */
class LoadedAd(val adResponse: AdResponse, val appIconPath: String? = null)
