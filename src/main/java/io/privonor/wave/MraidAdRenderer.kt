package io.privonor.wave

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows an MRAID ad's markup in a WebView. The links it follows and its mraid.open(url) go to the
 * URL opener; its mraid.close() closes as the close button does.
 */
internal class MraidAdRenderer(
    adViewModel: AdViewModel,
    binding: ActivityWaveAdViewBinding,
    tracker: AdTracker
) : AdRenderer(adViewModel, binding, tracker) {
    private var webView: WebView? = null

    override fun setup() {
        binding.videoPlayer.hide()
        binding.mute.hide()
        binding.progress.hide()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun loadAd() {
        webView?.let { binding.adContainer.removeView(it) }
        val adm = adViewModel.loadedAd()?.adResponse?.adm
        webView = adm?.let { markup ->
            WebView(binding.root.context).apply {
                settings.javaScriptEnabled = true
                webViewClient = object : WebViewClient() {
                    // The URL form is the one that every API level calls.
                    @Deprecated("Deprecated in Java")
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        adViewModel.clickThrough(url)
                        return true
                    }
                }
                addJavascriptInterface(MraidBridge(), "mraid")
                loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null)
                binding.adContainer.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        adViewModel.adData.value = adm
    }

    override fun show(screen: AdScreen) {
        super.show(screen)
        binding.close.show()
        adViewModel.viewabilityTracker.start(binding.adContainer)
    }

    override fun close(screen: AdScreen?) = finish()

    /**
     * The creative's mraid object.
     */
    private inner class MraidBridge {
        @JavascriptInterface
        fun open(url: String) = adViewModel.clickThrough(url)

        @JavascriptInterface
        fun close() {
            binding.close.post { binding.close.performClick() }
        }
    }
}
