/*
 * Shows one ad full screen and tears it down when the view model asks it to close. The view model
 * is built lazily from intent extras, and its view type selects an MRAID renderer or, for any
 * other type, a video renderer. onCreate binds the views by hand, then sets up insets, controls
 * and the renderer, registers LiveData observers and loads the ad. The observers turn view-model
 * emissions into rendering, URL launches, listener callbacks and finishing. The pause and resume
 * callbacks toggle viewability, clear the click-in-progress flag, send PAUSE and RESUME tracking,
 * and resume VAST playback.
 */
package io.privonor.wave.ui.adview

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import io.privonor.wave.ActivityWaveAdViewBinding
import io.privonor.wave.AdAction
import io.privonor.wave.AdContentScreen
import io.privonor.wave.AdException
import io.privonor.wave.AdRenderer
import io.privonor.wave.AdTracker
import io.privonor.wave.AdViewActivityCallback
import io.privonor.wave.AdViewControls
import io.privonor.wave.AdViewModel
import io.privonor.wave.AdViewType
import io.privonor.wave.BaseActivity
import io.privonor.wave.CreativeTypeEvent
import io.privonor.wave.Logger
import io.privonor.wave.MraidAdRenderer
import io.privonor.wave.R
import io.privonor.wave.ServiceLocator
import io.privonor.wave.ViewModelFactory
import io.privonor.wave.TrackingEvent
import io.privonor.wave.UserActionEvent
import io.privonor.wave.VideoAdRenderer
import io.privonor.wave.Wave
import io.privonor.wave.WaveEvents
import io.privonor.wave.centerOf
import io.privonor.wave.isNull
import io.privonor.wave.openUrl
import io.privonor.wave.show
import io.privonor.wave.ui.adview.vast.VastPlayer
import io.privonor.wave.ui.adview.widget.CountDownView

internal class WaveAdViewActivity : BaseActivity() {

    /**
     * Assigned by hand in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityWaveAdViewBinding

    /**
     * The Bundle built here becomes the factory's input data. The view type, placement id and
     * placement type are copied in only when the type is not UNKNOWN. A name that is not an
     * AdViewType constant makes valueOf throw.
     */
    private val viewModel: AdViewModel by lazy {
        val adViewType: String = intent.getStringExtra("adViewType") ?: "UNKNOWN"
        val placementId: String? = intent.getStringExtra("Privonor_Ad_Placement_Id")
        // A missing placement type falls back to an interstitial.
        val placementType: Int = intent.getIntExtra(
            "Privonor_Ad_Placement_Type",
            Wave.PLACEMENT_INTERSTITIAL
        )
        ViewModelFactory(
            application = this,
            inputData = Bundle().apply {
                if (AdViewType.valueOf(adViewType) == AdViewType.UNKNOWN) {
                    ServiceLocator.errorReporter().report(
                        "MISSING_AD_TYPE",
                        AdException("adViewType is not set: $adViewType")
                    )
                    // finish() only schedules closing, so the factory and view model are still
                    // created, with an empty bundle.
                    finish()
                } else {
                    putString("adViewType", adViewType)
                    putString("placementId", placementId)
                    putInt("placementType", placementType)
                }
            }
        ).let {
            ViewModelProvider(this, it)[AdViewModel::class.java]
        }
    }
    /**
     * Set in onPause and never cleared, so RESUME is tracked on every resume after the first
     * pause, but not on the first resume.
     */
    private var wasPaused = false
    private lateinit var adViewControls: AdViewControls
    /**
     * Reads ServiceLocator on each access instead of caching the tracker.
     */
    private val tracker: AdTracker
        get() = ServiceLocator.tracker
    /**
     * Both renderers take binding, so the first access must come after onCreate assigns it; in
     * onCreate that first access is setup().
     */
    private val adRenderer: AdRenderer by lazy {
        when (viewModel.state.adViewType()) {
            AdViewType.MRAID -> {
                MraidAdRenderer(
                    adViewModel = viewModel,
                    binding = binding,
                    tracker = tracker
                )
            }
            else -> {
                VideoAdRenderer(
                    adViewModel = viewModel,
                    binding = binding,
                    tracker = tracker
                )
            }
        }
    }

    /**
     * Back presses are ignored, so the ad leaves only through the close flow that ends in
     * AdAction.CLOSE.
     */
    override fun onBackPressed() {
        // do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_wave_ad_view, null, false)
        // Binds every required view; the id of the first missing one is reported.
        var viewId = R.id.ad_container
        // viewId is reassigned before each lookup. When a return@bind null leaves the block,
        // viewId still holds the id that failed, and the thrown message names that resource.
        binding = run bind@{
            val adContainer = view.findViewById<FrameLayout>(viewId) ?: return@bind null
            viewId = R.id.ad_image_holder
            val adImageHolder = view.findViewById<ImageView>(viewId) ?: return@bind null
            viewId = R.id.bottom_container
            val bottomContainer = view.findViewById<LinearLayout>(viewId) ?: return@bind null
            viewId = R.id.close
            val close = view.findViewById<ImageView>(viewId) ?: return@bind null
            viewId = R.id.countdown_close
            val countdownClose = view.findViewById<CountDownView>(viewId) ?: return@bind null
            viewId = R.id.info
            val info = view.findViewById<ImageView>(viewId) ?: return@bind null
            viewId = R.id.info_container
            val infoContainer = view.findViewById<FrameLayout>(viewId) ?: return@bind null
            viewId = R.id.info_layout
            val infoLayout = view.findViewById<FrameLayout>(viewId) ?: return@bind null
            viewId = R.id.install_prompt
            val installPrompt = view.findViewById<WebView>(viewId) ?: return@bind null
            viewId = R.id.logo
            val logo = view.findViewById<ImageView>(viewId) ?: return@bind null
            viewId = R.id.main_container
            val mainContainer = view.findViewById<LinearLayout>(viewId) ?: return@bind null
            viewId = R.id.mute
            val mute = view.findViewById<ImageView>(viewId) ?: return@bind null
            viewId = R.id.progress
            val progress = view.findViewById<ProgressBar>(viewId) ?: return@bind null
            viewId = R.id.skip_video
            val skipVideo = view.findViewById<ImageView>(viewId) ?: return@bind null
            viewId = R.id.video_install_button_container
            val videoInstallButtonContainer = view.findViewById<LinearLayout>(viewId) ?: return@bind null
            viewId = R.id.video_install_button_icon
            val videoInstallButtonIcon = view.findViewById<ImageView>(viewId) ?: return@bind null
            viewId = R.id.video_install_button_icon_container
            val videoInstallButtonIconContainer = view.findViewById<CardView>(viewId) ?: return@bind null
            viewId = R.id.video_install_button_text
            val videoInstallButtonText = view.findViewById<TextView>(viewId) ?: return@bind null
            viewId = R.id.video_player
            val videoPlayer = view.findViewById<VastPlayer>(viewId) ?: return@bind null
            // The inflated root is cast to FrameLayout; a different root type throws
            // ClassCastException.
            ActivityWaveAdViewBinding(
                view as FrameLayout,
                adContainer,
                adImageHolder,
                bottomContainer,
                close,
                countdownClose,
                info,
                infoContainer,
                infoLayout,
                installPrompt,
                logo,
                mainContainer,
                mute,
                progress,
                skipVideo,
                videoInstallButtonContainer,
                videoInstallButtonIcon,
                videoInstallButtonIconContainer,
                videoInstallButtonText,
                videoPlayer
            )
        } ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(viewId)
        )
        setContentView(binding.root)
        handleInsets(binding.root, binding.infoContainer)
        // Reading viewModel here creates it lazily, if nothing has accessed it before.
        Logger.debug("AdViewModel#invoke: current set adViewType: " + viewModel.state.adViewType())
        adViewControls = AdViewControls(
            binding,
            viewModel,
            tracker
        )
        // This is the first use of adRenderer, which creates the MRAID or video renderer from the
        // view model's type.
        adRenderer.setup()
        // Observers are registered before the first loadAd call.
        observeViewModelLiveData()
        super.setupSystemUi()
        activityCallbacks().add(AdViewActivityCallback(this))
        adRenderer.loadAd()
        // The center is read in a post() callback, so it is taken from the laid-out view.
        measureCountdownPosition()
        setupCloseButton()
    }

    /**
     * The tracker and viewability tracker are released before super.onDestroy().
     */
    override fun onDestroy() {
        tracker.release()
        viewModel.viewabilityTracker.stop()
        super.onDestroy()
    }

    override fun onPause() {
        wasPaused = true
        viewModel.viewabilityTracker.isInForeground = false
        viewModel.isClickInProgress.set(false)
        // PAUSE is skipped while finishing, so closing the ad does not also report a pause.
        if (!isFinishing) {
            Logger.debug("WaveAdViewActivity#onPause: ")
            viewModel.track(TrackingEvent("PAUSE"))
        }
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
        viewModel.viewabilityTracker.isInForeground = true
        viewModel.isClickInProgress.set(false)
        // Playback resumes from the stored state only while a VAST content screen is showing.
        with(viewModel.state.currentScreen()) {
            if (this is AdContentScreen && this.viewType == AdViewType.VAST) {
                binding.videoPlayer.resumeAt(viewModel.state.playbackState())
            }
        }
        if (wasPaused) {
            viewModel.track(TrackingEvent("RESUME"))
        }
    }

    /**
     * Pads the end of the info container and moves the close, skip and countdown controls by the
     * same inset.
     */
    override fun onEndInset(inset: Int) {
        val infoContainer = binding.infoContainer
        infoContainer.setPaddingRelative(
            infoContainer.paddingStart,
            infoContainer.paddingTop,
            inset,
            infoContainer.paddingBottom
        )
        binding.close.applyEndInset(inset)
        binding.skipVideo.applyEndInset(inset)
        binding.countdownClose.applyEndInset(inset)
    }

    override fun onTopInset(inset: Int) {
        binding.close.applyTopInset(inset)
        binding.skipVideo.applyTopInset(inset)
        binding.countdownClose.applyTopInset(inset)
    }

    /**
     * Moves the same three controls as onEndInset but leaves the info container's padding alone.
     */
    override fun onControlsEndInset(inset: Int) {
        binding.close.applyEndInset(inset)
        binding.skipVideo.applyEndInset(inset)
        binding.countdownClose.applyEndInset(inset)
    }

    /**
     * Only the info container takes the start inset; the controls are not moved.
     */
    override fun onStartInset(inset: Int) {
        val infoContainer = binding.infoContainer
        infoContainer.setPaddingRelative(
            inset,
            infoContainer.paddingTop,
            infoContainer.paddingEnd,
            infoContainer.paddingBottom
        )
    }

    private fun observeViewModelLiveData() {
        // The creative-type event is sent on every emission, but a new content screen is shown
        // only for non-null data.
        viewModel.adData.observe(this) { adData ->
            Logger.debug("WaveAdViewActivity#observeViewModelLiveData: adData is received")
            // Sent on every emission, including MRAID and null data, before the null check; an
            // MRAID ad is rich media.
            viewModel.track(
                CreativeTypeEvent(
                    if (viewModel.state.adViewType() == AdViewType.MRAID) WaveEvents.Creative.Media.Type.RICH_MEDIA
                    else WaveEvents.Creative.Media.Type.VIDEO
                )
            )

            if (!adData.isNull()) {
                adRenderer
                    .show(AdContentScreen(viewModel.state.adViewType()))
            }
        }
        // Only the video renderer reacts to layout updates; an MRAID renderer ignores them.
        viewModel.layoutUpdate.observe(this) {
            (adRenderer as? VideoAdRenderer)?.refresh()
        }
        // Null or empty URLs are ignored.
        viewModel.urlToOpen.observe(this) {
            if (!it.isNullOrEmpty()) {
                launchUrl(
                    url = it,
                    errorCode = "UNABLE_TO_LAUNCH_URL"
                )
            }
        }
        // After the view model reports a URL as handled, a paused VAST video resumes.
        viewModel.urlHandled.observe(this) {
            resumeVastIfNeeded()
        }
        viewModel.adAction.observe(this) {
            if (it == AdAction.CLOSE) {
                // With no loaded ad response, the listener and repository are skipped, but the
                // activity still finishes. Otherwise onAdClosed is called before onRewarded, and
                // the reward amount may be null. The dismissal is then recorded with the
                // placement, ad and request ids.
                viewModel.adStore.currentAd().get()?.adResponse?.let { adResponse ->
                    viewModel.adListener.onAdClosed(adResponse)
                    if (viewModel.state.isRewarded()) {
                        viewModel.adListener.onRewarded(adResponse.details.reward?.amount)
                        viewModel.track(TrackingEvent("REWARD_DELIVERED"))
                    }
                    viewModel.adRepository.onAdDismissed(
                        adResponse.details.placementId,
                        adResponse.details.adId,
                        adResponse.requestId
                    )
                }
                finish()
            }
        }
        // The emitted value is not used; each emission calls loadAd again.
        viewModel.admUpdate.observe(this) { adm ->
            adRenderer.loadAd()
        }
        // The new mode is not passed on; the renderer is only notified of the change.
        viewModel.renderingMode.observe(this) { renderingMode ->
            adRenderer.onRenderingModeChanged()
        }
        // Each new icon URL replaces the install-button icon and makes its container visible.
        viewModel.appIconUrl.observe(this) { iconUrl ->
            binding.videoInstallButtonIcon.setImageURI(Uri.parse(iconUrl))
            binding.videoInstallButtonIconContainer.show()
        }
    }

    private fun setupCloseButton() {
        binding.close.setOnClickListener { view ->
            onCloseClicked(view)
        }
    }

    private fun measureCountdownPosition() {
        binding.countdownClose.post {
            updateCountdownPosition()
        }
    }

    /**
     * Stores the countdown view's center in the shared state holder, where other code reading
     * state can find it.
     */
    private fun updateCountdownPosition() {
        val countdownPosition = binding.countdownClose.centerOf()
        viewModel.state.countdownPosition().set(countdownPosition)
    }

    /**
     * A VAST player is released before the CLOSE event is tracked and before the renderer closes
     * the current screen.
     */
    private fun onCloseClicked(view: View) {
        if (viewModel.state.currentScreen() is AdContentScreen &&
            viewModel.state.adViewType() == AdViewType.VAST) {
            binding.videoPlayer.release()
        }
        viewModel.track(
            UserActionEvent(
                "CLOSE",
                viewModel.eventDataOf(
                    viewModel
                        .screenTypeOf(
                            viewModel.state.currentScreen()
                        )
                ),
                emptyList()
            )
        )
        // The renderer receives the screen that is current at click time and decides how to close
        // it.
        adRenderer.close(viewModel.state.currentScreen())
    }

    private fun launchUrl(url: String, errorCode: String) {
        // There are two failure paths. If openUrl returns false, the video resumes first and then
        // the error is reported. If it throws, the error is reported first and the video resumes
        // after. Both reports attach the URL under "privonor.url".
        try {
            if (!openUrl(
                    url
                )
            ) {
                resumeVastIfNeeded()
                viewModel.reportError(
                    errorCode = errorCode,
                    cause = AdException("unable to resolve intent"),
                    adResponse = viewModel.loadedAd()?.adResponse,
                    errorDetails = mapOf("privonor.url" to url)
                )
            }
        } catch (e: Exception) {
            viewModel.reportError(
                errorCode = errorCode,
                cause = e,
                adResponse = viewModel.loadedAd()?.adResponse,
                errorDetails = mapOf("privonor.url" to url)
            )
            resumeVastIfNeeded()
        }

    }

    /**
     * Always clears the click-in-progress flag; the VAST player is resumed only when a VAST
     * content screen is current.
     */
    private fun resumeVastIfNeeded() = with(viewModel) {
        isClickInProgress.set(false)
        with(state.currentScreen()) {
            if (this is AdContentScreen && this.viewType == AdViewType.VAST) {
                binding.videoPlayer.resumeAt(viewModel.state.playbackState())
            }
        }
    }

    companion object {

        const val DEFAULT_REQUEST_CODE = 0
    }
}
