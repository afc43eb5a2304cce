/*
 * Shows the mraid placement as an interstitial and checks four things: the WebView gets the HTML
 * markup, a RICH_MEDIA event is sent, a link that no app opens is reported, and the bridge's close
 * finishes the screen, tells the listener and clears the stored ad.
 */
package io.privonor.wave

import android.webkit.WebView
import android.widget.FrameLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MraidAdScreenTest {
    private val server = startStandIn()

    @After
    fun stop() = server.stop()

    @Test
    fun showsTheMarkupOpensItsLinksAndClosesOnMraidClose() {
        val listener = RecordingListener()
        val ad = showAd("mraid", Wave.PLACEMENT_INTERSTITIAL, listener)
        // The WebView is the container's third child.
        val webView = ad.get().findViewById<FrameLayout>(R.id.ad_container).getChildAt(2) as WebView
        val loaded = shadowOf(webView).lastLoadDataWithBaseURL
        assertTrue(loaded.data.contains("<h1>Playable ad</h1>"))
        assertEquals("text/html", loaded.mimeType)
        awaitMain { server.requests().any { it.path == "/events" && it.body.contains("\"type\":\"RICH_MEDIA\"") } }

        // The client claims the URL, so the WebView itself never loads it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://store.example/game"))
        awaitMain { server.requests().any { it.body.contains("UNABLE_TO_LAUNCH_URL") && it.body.contains("game") } }

        val mraid = shadowOf(webView).getJavascriptInterface("mraid")
        // Calls close reflectively, as page script would through the mraid interface.
        mraid.javaClass.getMethod("close").invoke(mraid)
        awaitMain { ad.get().isFinishing }
        assertEquals("ad-mraid-1", listener.closed.single().details.adId)
        assertNull(ServiceLocator.adStore.currentAd().get())
    }
}
