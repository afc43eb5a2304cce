/*
 * Calls the public Wave.showAd from a plain host activity against a local HTTP server, and checks
 * what it stores, which screen it starts and what it reports. load blocks for up to 10 s on the
 * future that showAd returns. The tests then wait with awaitMain for server requests before
 * reading the host's next started activity through its shadow.
 */
package io.privonor.wave

import android.app.Activity
import io.privonor.wave.domain.PrivonorResults
import io.privonor.wave.ui.adview.WaveAdViewActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WaveEntryTest {
    private val server = startStandIn()
    /**
     * A bare activity set up for each test instance. showAd starts the ad screen from it.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun stop() = server.stop()

    private fun load(placementId: String) =
        Wave.showAd(host, placementId, Wave.PLACEMENT_REWARDED, RecordingListener()).get(10, TimeUnit.SECONDS)

    @Test
    fun showAdStoresTheAdWithItsFilesAndStartsTheAdScreen() {
        val result = load("rewarded-video") as PrivonorResults.Success
        val vast = result.result!!.adResponse.vast!!
        // The local media copy holds the served sample text, so the file was downloaded and not
        // just referenced. The companion image and app icon are stored as files too.
        assertEquals("placeholder video: the SDK stores and hands it to the player\n", File(vast.pickedMediaFile.mediaLocalPath!!).readText())
        assertTrue(File(vast.companion!!.staticResourceFilePath!!).isFile)
        assertTrue(File(result.result!!.appIconPath!!).isFile)
        assertEquals(result.result, ServiceLocator.adStore.currentAd().get())

        awaitMain { true }
        // The intent carries the view type, placement id and placement type under these exact
        // extra keys.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(WaveAdViewActivity::class.java.name, started.component!!.className)
        assertEquals("VAST", started.getStringExtra("adViewType"))
        assertEquals("rewarded-video", started.getStringExtra("Privonor_Ad_Placement_Id"))
        assertEquals(Wave.PLACEMENT_REWARDED, started.getIntExtra("Privonor_Ad_Placement_Type", 0))
    }

    @Test
    fun failedLoadIsReportedAndStartsNothing() {
        assertTrue(load("no-such-placement") is PrivonorResults.Fail)
        // A failed load posts one ERROR event with code AD_LOAD_FAILED, and no activity is
        // started.
        awaitMain { server.paths().contains("/events") }
        val event = JSONObject(server.requests().single { it.path == "/events" }.body)
        assertEquals("ERROR", event.getString("event"))
        assertEquals("AD_LOAD_FAILED", event.getString("code"))
        awaitMain { true }
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun trackingEventsGoToTheirUrlsOrTheAdsAndSdkEventsToTheEventsPath() {
        // Loading first gives the tracker a current ad, whose ids and tracking URLs the events
        // below use.
        load("rewarded-video")
        val tracker = ServiceLocator.tracker
        // An event with its own URLs goes only to them, so /track/start is never hit. COMPLETE has
        // none and goes to the ad's complete URL. The creative type event is posted to /events
        // with the loaded ad's request, ad and placement ids.
        tracker.track(TrackingEvent("START", listOf(server.url + "/own/start")))
        tracker.track(TrackingEvent("COMPLETE"))
        tracker.track(CreativeTypeEvent(WaveEvents.Creative.Media.Type.VIDEO))
        awaitMain { server.paths().containsAll(listOf("/own/start", "/track/complete", "/events")) }
        assertTrue("/track/start" !in server.paths())
        val event = JSONObject(server.requests().single { it.path == "/events" }.body)
        assertEquals("CREATIVE_TYPE", event.getString("event"))
        assertEquals("VIDEO", event.getString("type"))
        assertEquals("req-vast-1", event.getString("requestId"))
        assertEquals("ad-vast-1", event.getString("adId"))
        assertEquals("rewarded-video", event.getString("placementId"))
        tracker.release()
    }
}
