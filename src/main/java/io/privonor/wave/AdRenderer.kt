package io.privonor.wave

/**
 * Shows one kind of ad in the ad screen and leads it to its close.
 */
internal abstract class AdRenderer(
    protected val adViewModel: AdViewModel,
    protected val binding: ActivityWaveAdViewBinding,
    protected val tracker: AdTracker
) {
    /**
     * Joins the renderer's views to the view model; runs before the view model is observed.
     */
    abstract fun setup()

    /**
     * Puts the stored ad in the views, then posts its content to adData.
     */
    abstract fun loadAd()

    open fun show(screen: AdScreen) {
        adViewModel.state.screen.set(screen)
    }

    /**
     * Leaves [screen]; the ad's last screen ends with [AdAction.CLOSE].
     */
    abstract fun close(screen: AdScreen?)

    open fun onRenderingModeChanged() {}

    protected fun finish() {
        adViewModel.adAction.value = AdAction.CLOSE
    }
}
