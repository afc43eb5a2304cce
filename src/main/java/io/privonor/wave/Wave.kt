/*
 * Entry point of the SDK. The host sets serverUrl, then showAd loads an ad in a background task.
 * On success it starts WaveAdViewActivity with the ad view type and the placement in the intent's
 * extras, and the result comes back through a Future.
 */
package io.privonor.wave

import android.app.Activity
import android.content.Intent
import io.privonor.wave.domain.PrivonorResults
import io.privonor.wave.ui.adview.WaveAdViewActivity
import java.util.concurrent.Callable
import java.util.concurrent.Future

/**
 * The SDK's entry: the host points it at its server and asks it for ads.
 */
object Wave {
    const val PLACEMENT_INTERSTITIAL = 1
    const val PLACEMENT_REWARDED = 2

    /**
     * The server the SDK talks to (consent config, ads, media, tracking), set by the host.
     */
    @Volatile
    var serverUrl: String? = null

    /**
     * Off the main thread, loads the ad for the placement with its media, then shows it. A failed
     * load is reported and shows nothing.
     */
    fun showAd(
        activity: Activity,
        placementId: String,
        placementType: Int,
        listener: AdListener
    ): Future<PrivonorResults<LoadedAd?>> {
        // The listener is stored globally before loading, so it replaces any earlier one even if
        // this load fails.
        ServiceLocator.adListener = listener
        return PrivonorUtils.launch(Callable {
            val result = ServiceLocator.adRepository.load(activity, placementId)
            if (result is PrivonorResults.Success) {
                // The activity is started on the UI thread because the load runs off it.
                activity.runOnUiThread {
                    activity.startActivity(
                        Intent(activity, WaveAdViewActivity::class.java)
                            .putExtra("adViewType", result.result?.adResponse?.adViewType?.name)
                            .putExtra("Privonor_Ad_Placement_Id", placementId)
                            .putExtra("Privonor_Ad_Placement_Type", placementType)
                    )
                }
            }
            // The Future yields the load result either way; a failure starts nothing.
            result
        })
    }
}

/**
 * The host's callbacks for a shown ad.
 */
interface AdListener {
    fun onAdClosed(adResponse: AdResponse)

    fun onRewarded(amount: Int?)
}
