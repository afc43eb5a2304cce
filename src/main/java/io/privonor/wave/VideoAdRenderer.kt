/*
 * Plays a VAST video ad through VastPlayer and the ad screen's binding. setup sends player
 * failures and layout ticks to the AdViewModel, and sends clicks and tracking events to the view
 * model and the tracker. loadAd builds the VastAd, gives the player its tracking URLs and video
 * path, and publishes the ad; show then starts playback. refresh is public and is not called here;
 * it moves the progress views and reveals buttons once their timeouts pass. Completion, skip and
 * close each end in one of four ways, chosen from UIOptions: a loop, a frozen last frame with the
 * close button, the end card, or finish.
 */
package io.privonor.wave

import android.net.Uri
import android.view.View
import io.privonor.wave.dsp.domain.fullscreen.vast.UIOptions
import java.util.concurrent.TimeUnit

/**
 * Plays a VAST ad in VastPlayer and follows its UIOptions: the skip and install buttons, what
 * happens at completion, and the end card with the companion image.
 */
internal class VideoAdRenderer(
    adViewModel: AdViewModel,
    binding: ActivityWaveAdViewBinding,
    tracker: AdTracker
) : AdRenderer(adViewModel, binding, tracker) {
    private val player = binding.videoPlayer

    /**
     * Read from the view model on every access, so it is null until an ad has loaded and always
     * follows the ad loaded now.
     */
    private val adResponse: AdResponse?
        get() = adViewModel.loadedAd()?.adResponse

    private val uiOptions: UIOptions?
        get() = adResponse?.uiOptions

    override fun setup() {
        // Only failures and layout ticks are forwarded; Started and VolumeChanged are ignored
        // here.
        player.eventListener = VastPlayerEventListener { event ->
            when (event) {
                is VastPlayerEvent.Failed -> adViewModel.reportError(event.error.errorCode, event.error, adResponse)
                VastPlayerEvent.LayoutUpdate -> adViewModel.layoutUpdate.value = Unit
                else -> Unit
            }
        }
        player.setProgressListener(object : VastProgressListener {
            override fun onStart() {
                // Posted to the root view so the tracker starts on the main thread after work
                // already queued there; ViewabilityTracker.start ignores every call after its
                // first.
                binding.root.post { adViewModel.viewabilityTracker.start(binding.adContainer) }
            }

            override fun onClick(clickThroughUrl: String?) = adViewModel.clickThrough(clickThroughUrl)

            override fun onTrackingEvent(event: TrackingEvent) = tracker.track(event)

            override fun onComplete() = onCompleted()
        })
        binding.skipVideo.setOnClickListener { skip() }
    }

    override fun loadAd() {
        // With no VAST in the response, the player gets nothing and adData is set to null.
        val vastAd = adResponse?.vast?.let { vast ->
            VastAd.from(vast).also {
                player.adData = it
                player.trackingUrls = vast.trackingUrls
                player.getVideoUrl()?.let { url -> player.getVideoView().setVideoPath(url) }
            }
        }
        adViewModel.adData.value = vastAd
    }

    override fun show(screen: AdScreen) {
        super.show(screen)
        binding.countdownClose.show()
        player.play()
    }

    /**
     * Moves the progress bar and the countdown with playback, keeps its position, and shows the
     * skip and install buttons once their timeouts have passed; the skip button takes the
     * countdown's corner.
     */
    fun refresh() {
        val position = player.getVideoView().currentPosition
        val duration = player.getDuration()
        // Kept while playing only, so a paused or reopened video does not lose its place.
        if (player.getVideoView().isPlaying) adViewModel.state.playbackPosition.set(position.toLong())
        // A duration of zero or less means it is not known yet, so the bars are left as they were.
        if (duration > 0) {
            binding.progress.max = duration
            binding.progress.progress = position
            binding.countdownClose.progressBarView?.max = duration
            // The countdown ring runs backwards: it is full at the start and empties as the
            // position nears the duration.
            binding.countdownClose.progressBarView?.progress = duration - position
            // Remaining seconds round up: duration 8000 and position 2500 give 5500 + 999 = 6499
            // ms, shown as 6; at the very end 0 + 999 shows 0.
            binding.countdownClose.progressTextView?.text =
                TimeUnit.MILLISECONDS.toSeconds((duration - position + 999L).coerceAtLeast(0)).toString()
        }
        // Without video options neither button ever appears.
        val video = uiOptions?.video ?: return
        val skipButton = video.skipButton
        // The visibility check makes this run once; a timeout of 5 shows the button from position
        // 5000 ms, and a null timeout shows it from the start.
        if (skipButton != null && binding.skipVideo.visibility != View.VISIBLE && position >= millisOf(skipButton.timeout)) {
            binding.skipVideo.setImageResource(
                if (skipButton.type == UIOptions.SkipButton.ButtonType.CLOSE) R.drawable.privonor_wave_close
                else R.drawable.privonor_wave_skip
            )
            binding.countdownClose.hide()
            binding.skipVideo.show()
        }
        val installTimeout = video.installButtonTimeout
        if (installTimeout != null && binding.videoInstallButtonContainer.visibility != View.VISIBLE &&
            position >= millisOf(installTimeout)
        ) {
            binding.videoInstallButtonContainer.show()
            (adViewModel.loadedAd()?.appIconPath ?: video.installButtonIcon)?.let { adViewModel.appIconUrl.value = it }
        }
    }

    override fun close(screen: AdScreen?) {
        // Only the content screen can lead to the end card; any other screen, or a missing image,
        // finishes the ad.
        if (screen is AdContentScreen && endCardImage() != null) showEndCard() else finish()
    }

    /**
     * At the end of the video: LOOP plays it again, FREEZE keeps its last frame with the close
     * button, and otherwise the end card shows, or the close button where there is none.
     */
    private fun onCompleted() {
        binding.skipVideo.hide()
        binding.countdownClose.hide()
        when (uiOptions?.video?.completionType) {
            UIOptions.Video.CompletionType.LOOP -> {
                player.resumeAt(0)
                player.play()
            }
            UIOptions.Video.CompletionType.FREEZE -> binding.close.show()
            else -> if (endCardImage() != null) showEndCard() else binding.close.show()
        }
    }

    /**
     * The skip button's type: FAST_FORWARD goes to the video's end, CLOSE closes the ad, SKIP goes
     * to the end card, or the close button where there is none.
     */
    private fun skip() {
        tracker.track(TrackingEvent("SKIP"))
        player.release()
        binding.skipVideo.hide()
        when (uiOptions?.video?.skipButton?.type) {
            // FAST_FORWARD acts as if the video had ended, so the completion type decides what
            // follows.
            UIOptions.SkipButton.ButtonType.FAST_FORWARD -> onCompleted()
            UIOptions.SkipButton.ButtonType.CLOSE -> finish()
            else -> {
                binding.countdownClose.hide()
                if (endCardImage() != null) showEndCard() else binding.close.show()
            }
        }
    }

    /**
     * The companion image that the end card shows, unless UIOptions hide the end card.
     */
    private fun endCardImage(): String? =
        if (uiOptions?.endCard?.hide == true) null else adResponse?.vast?.companion?.staticResourceFilePath

    private fun showEndCard() {
        player.release()
        player.hide()
        binding.adImageHolder.setImageURI(Uri.parse(endCardImage()))
        binding.adImageHolder.show()
        binding.close.hide()
        super.show(AdEndCardScreen())
        // The end card's close button appears after its skip timeout in seconds, so 3 gives 3000
        // ms; with no timeout set it is posted with no delay.
        binding.close.postDelayed({ binding.close.show() }, millisOf(uiOptions?.endCard?.skipButton?.timeout))
    }

    /**
     * UIOptions give their timeouts in seconds.
     */
    private fun millisOf(timeoutSeconds: Long?): Long = TimeUnit.SECONDS.toMillis(timeoutSeconds ?: 0)
}
