package io.privonor.wave

import android.content.Context
import android.net.Uri
import io.privonor.wave.domain.PrivonorResults
import java.io.File
import java.io.IOException

/**
 * Loads ads from the server into the store, with their files in the cache.
 */
internal class AdRepository(private val adStore: AdStore) {
    /**
     * Runs on the caller's thread, which must not be the main one. A media file, companion image or
     * icon that can't be downloaded is left remote.
     */
    fun load(context: Context, placementId: String): PrivonorResults<LoadedAd?> = try {
        val json = String(Http.get(Http.serverUrl("/ads/" + Uri.encode(placementId) + ".json")))
        val adResponse = ServiceLocator.moshi.adapter(AdResponse::class.java).fromJson(json)!!
        adResponse.vast?.let { vast ->
            vast.pickedMediaFile.mediaLocalPath = cache(context, adResponse, "media", vast.pickedMediaFile.value)
            vast.companion?.let { it.staticResourceFilePath = cache(context, adResponse, "companion", it.staticResource) }
        }
        val icon = cache(context, adResponse, "icon", adResponse.uiOptions?.video?.installButtonIcon)
        val loadedAd = LoadedAd(adResponse, icon)
        adStore.currentAd().set(loadedAd)
        PrivonorResults.Success(loadedAd)
    } catch (e: Exception) {
        ServiceLocator.errorReporter().report("AD_LOAD_FAILED", e, details = mapOf("placementId" to placementId))
        PrivonorResults.Fail(null, e)
    }

    /**
     * Forgets the stored ad once its screen has closed, if it is that ad.
     */
    fun onAdDismissed(placementId: String, adId: String, requestId: String) {
        adStore.currentAd().updateAndGet { loaded ->
            val ad = loaded?.adResponse
            if (ad != null && ad.details.placementId == placementId && ad.details.adId == adId && ad.requestId == requestId) {
                null
            } else {
                loaded
            }
        }
    }

    private fun cache(context: Context, adResponse: AdResponse, kind: String, url: String?): String? {
        url ?: return null
        val file = File(context.cacheDir, "privonor_${adResponse.requestId}_$kind")
        return try {
            Http.download(url, file).absolutePath
        } catch (e: IOException) {
            Logger.error("AdRepository#cache: $kind not downloaded from $url", e)
            null
        }
    }
}
