package io.privonor.wave

/**
 * The ad screen's controls: mute, info and the install button.
 */
internal class AdViewControls(
    private val binding: ActivityWaveAdViewBinding,
    private val viewModel: AdViewModel,
    private val tracker: AdTracker
) {
    private var muted = false

    init {
        binding.mute.setOnClickListener {
            binding.videoPlayer.toggleMute()
            muted = !muted
            binding.mute.setImageResource(if (muted) R.drawable.privonor_wave_muted else R.drawable.privonor_wave_unmuted)
        }
        binding.info.setOnClickListener { binding.infoLayout.show() }
        binding.infoLayout.setOnClickListener { binding.infoLayout.hide() }
        binding.videoInstallButtonContainer.setOnClickListener {
            val videoClicks = viewModel.loadedAd()?.adResponse?.vast?.videoClicks
            tracker.track(TrackingEvent("CLICKTRACKING", videoClicks?.clickTrackings.orEmpty()))
            viewModel.clickThrough(videoClicks?.clickThrough)
        }
    }
}
