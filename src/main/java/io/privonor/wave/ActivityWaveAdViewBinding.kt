package io.privonor.wave

import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import io.privonor.wave.ui.adview.vast.VastPlayer
import io.privonor.wave.ui.adview.widget.CountDownView

/**
 * The views of activity_wave_ad_view that the ad screen uses.
 */
internal class ActivityWaveAdViewBinding(
    val root: FrameLayout,
    val adContainer: FrameLayout,
    val adImageHolder: ImageView,
    val bottomContainer: LinearLayout,
    val close: ImageView,
    val countdownClose: CountDownView,
    val info: ImageView,
    val infoContainer: FrameLayout,
    val infoLayout: FrameLayout,
    val installPrompt: WebView,
    val logo: ImageView,
    val mainContainer: LinearLayout,
    val mute: ImageView,
    val progress: ProgressBar,
    val skipVideo: ImageView,
    val videoInstallButtonContainer: LinearLayout,
    val videoInstallButtonIcon: ImageView,
    val videoInstallButtonIconContainer: CardView,
    val videoInstallButtonText: TextView,
    val videoPlayer: VastPlayer,
)
