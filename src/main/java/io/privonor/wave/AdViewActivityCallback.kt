package io.privonor.wave

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import io.privonor.wave.ui.adview.WaveAdViewActivity

/**
 * Tells the ad screen's view model when the URL it opened has returned.
 */
internal class AdViewActivityCallback(private val activity: WaveAdViewActivity) : ActivityCallback {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == WaveAdViewActivity.DEFAULT_REQUEST_CODE) {
            ViewModelProvider(activity)[AdViewModel::class.java].urlHandled.value = Unit
        }
    }
}
