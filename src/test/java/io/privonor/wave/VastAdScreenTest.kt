/*
 * Drives the ad screen under Robolectric with the sample VAST ad from a local HTTP server, and
 * checks its views, its tracking hits and its SDK events. Each test starts the screen through
 * showAd with the shared RecordingListener. It then steers playback by calling the VideoView and
 * its Robolectric shadow directly (seek, completion and error callbacks), and waits with awaitMain
 * until the server has recorded the paths it expects. serveAd swaps in a server whose sample JSON
 * has text replaced, so variants such as completion and skip types all come from one sample.
 * Tracking is checked only as request paths, and SDK events only as JSON bodies posted to /events.
 */
package io.privonor.wave

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import io.privonor.wave.ui.adview.WaveAdViewActivity
import io.privonor.wave.ui.adview.vast.VastPlayer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class VastAdScreenTest {
    private var server = startStandIn()
    /**
     * One listener serves every screen a test starts, so its closed and rewards lists build up
     * across those screens. The counts in later assertions rely on this.
     */
    private val listener = RecordingListener()

    @After
    fun stop() = server.stop()

    /** Serves the sample VAST ad with [replace]'s pairs replaced in its JSON. */
    private fun serveAd(vararg replace: Pair<String, String>) {
        // The old server is stopped before the new one starts.
        server.stop()
        var json = sample("ads/rewarded-video.json")
        // check fails the test when the old text is not in the JSON, with that text as the
        // message, so a changed sample can't silently leave a variant untested. Replacements apply
        // in order, each to the previous result.
        replace.forEach { (old, new) -> json = json.replace(old, new).also { check(it != json) { old } } }
        // The edited JSON is served under the sample file's own path.
        server = startStandIn("ads/rewarded-video.json" to json)
    }

    /**
     * Defaults to a rewarded placement. The tests of interstitial behaviour pass
     * PLACEMENT_INTERSTITIAL.
     */
    private fun start(placementType: Int = Wave.PLACEMENT_REWARDED) = showAd("rewarded-video", placementType, listener)

    /**
     * The view is looked up on every access.
     */
    private val ActivityController<WaveAdViewActivity>.player get() = get().findViewById<VastPlayer>(R.id.video_player)
    /**
     * The tests drive this VideoView directly and inspect it through its shadow.
     */
    private val ActivityController<WaveAdViewActivity>.video: VideoView get() = player.getVideoView()
    private fun ActivityController<WaveAdViewActivity>.view(id: Int): View = get().findViewById(id)
    private fun ActivityController<WaveAdViewActivity>.shown(id: Int) = view(id).visibility == View.VISIBLE

    /** The video view plays, as it does once its media is prepared after a (re)open. */
    private fun ActivityController<WaveAdViewActivity>.prepared() = video.start()

    /**
     * Seeks, then waits until R.id.progress equals millis. Position-driven checks that follow,
     * such as quartile hits and the skip button, then see the screen's reaction to the new
     * position.
     */
    private fun ActivityController<WaveAdViewActivity>.playTo(millis: Int) {
        video.seekTo(millis)
        awaitMain { get().findViewById<android.widget.ProgressBar>(R.id.progress).progress == millis }
    }

    private fun ActivityController<WaveAdViewActivity>.complete() {
        // Fires the completion listener stored on the shadow, as the media would at its end. It
        // passes null because the test has no MediaPlayer.
        shadowOf(video).onCompletionListener.onCompletion(null)
        awaitMain { true }
    }

    /**
     * Paths are checked as a set, so the order and repeats of hits are never asserted.
     */
    private fun awaitHits(vararg paths: String) = awaitMain { server.paths().containsAll(paths.toList()) }

    /**
     * Only /events bodies are parsed as JSON. Tracking hits are checked by path alone.
     */
    private fun events(): List<JSONObject> = server.requests().filter { it.path == "/events" }.map { JSONObject(it.body) }

    private fun tap(player: VastPlayer) {
        // Calls the player's tap listener directly with a synthetic ACTION_UP at (1, 1), so
        // gesture detection itself is not exercised.
        player.getSingleTapOnVideoListener().onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        awaitMain { true }
    }

    private fun closeAndAwait(ad: ActivityController<WaveAdViewActivity>) {
        // In the first test close is still hidden right after completion, so this waits for it to
        // appear before clicking.
        awaitMain { ad.shown(R.id.close) }
        ad.view(R.id.close).performClick()
        awaitMain { true }
    }

    @Test
    fun playsTheVastAdWithItsTrackingControlsAndEndCard() {
        val ad = start()
        // prepared() starts the video as it would once its media is prepared. The start and
        // impression hits are awaited after it.
        ad.prepared()
        // The path ends in a file name containing the request id req-vast-1, so the player was
        // given the stored local file.
        assertTrue(shadowOf(ad.video).videoPath.endsWith("privonor_req-vast-1_media"))
        awaitHits("/track/start", "/track/impression")
        assertTrue(events().any { it.optString("type") == "VIDEO" })
        // The install button is hidden at the start. By 2500 ms it is shown.
        assertFalse(ad.shown(R.id.video_install_button_container))

        // At 2500 ms the first quartile hit is sent, the countdown reads 6 and skip is hidden. At
        // 5000 ms the countdown is replaced by the skip button.
        ad.playTo(2500)
        awaitHits("/track/firstquartile")
        assertTrue(ad.shown(R.id.video_install_button_container))
        assertTrue(ad.shown(R.id.video_install_button_icon_container))
        assertFalse(ad.shown(R.id.skip_video))
        assertTrue(ad.shown(R.id.countdown_close))
        assertEquals("6", (ad.get().findViewById<io.privonor.wave.ui.adview.widget.CountDownView>(R.id.countdown_close)).progressTextView!!.text)
        ad.playTo(5000)
        assertTrue(ad.shown(R.id.skip_video))
        assertFalse(ad.shown(R.id.countdown_close))
        ad.playTo(6500)
        // Midpoint, third quartile and viewable are awaited only once 6500 ms is reached.
        awaitHits("/track/midpoint", "/track/thirdquartile", "/track/viewable")

        // The first click mutes and switches to the muted drawable, and the second unmutes. Both
        // hits are then awaited together.
        ad.view(R.id.mute).performClick()
        assertEquals(R.drawable.privonor_wave_muted, shadowOf((ad.view(R.id.mute) as ImageView).drawable).createdFromResId)
        ad.view(R.id.mute).performClick()
        awaitHits("/track/mute", "/track/unmute")

        // Registering an app for the ad's click URL lets the tap open it. Without this the launch
        // fails, as urlThatNoAppOpensIsReportedAndPlaybackResumes shows.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(ad.get().packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/app")), browser)
        tap(ad.player)
        val opened = shadowOf(ad.get()).nextStartedActivityForResult
        assertEquals("https://store.example/app", opened.intent.dataString)
        assertEquals(WaveAdViewActivity.DEFAULT_REQUEST_CODE, opened.requestCode)
        awaitHits("/track/click")

        // The video is paused, then the activity is paused, and the video is seeked to 0 before
        // resume. This checks that resume restores the position held at pause (6500) rather than
        // where the video now is, and leaves it playing.
        ad.video.pause()
        ad.pause()
        ad.video.seekTo(0)
        ad.resume()
        awaitHits("/track/pause", "/track/resume")
        assertEquals(6500, ad.video.currentPosition)
        assertEquals(ShadowVideoView.RESUME, shadowOf(ad.video).currentVideoState)

        // With the sample's null completionType, completion shows the end card in place of the
        // player. Close only shows later.
        ad.complete()
        awaitHits("/track/complete")
        assertTrue(ad.shown(R.id.ad_image_holder))
        assertFalse(ad.shown(R.id.video_player))
        assertFalse(ad.shown(R.id.close))
        closeAndAwait(ad)
        assertTrue(ad.get().isFinishing)
        assertEquals("req-vast-1", listener.closed.single().requestId)
    }

    @Test
    fun closeRewardsARewardedPlacementOnlyAndDismissesTheAd() {
        val ad = start()
        // Completing first lets close appear. Closing a rewarded ad pays the sample's amount of 10
        // once and sends /track/reward.
        ad.complete()
        closeAndAwait(ad)
        assertEquals(listOf<Int?>(10), listener.rewards)
        awaitHits("/track/reward")
        // Closing clears the store's current ad and posts exactly one USER_ACTION event, with
        // action CLOSE.
        assertNull(ServiceLocator.adStore.currentAd().get())
        assertEquals("CLOSE", events().single { it.getString("event") == "USER_ACTION" }.getString("action"))
        assertTrue(ad.get().isFinishing)

        val interstitial = start(Wave.PLACEMENT_INTERSTITIAL)
        interstitial.complete()
        closeAndAwait(interstitial)
        // The listener is shared, so closed now holds both ads while rewards is unchanged: the
        // interstitial close paid nothing.
        assertEquals(2, listener.closed.size)
        assertEquals(1, listener.rewards.size)
        assertTrue(interstitial.get().isFinishing)
    }

    @Test
    fun missingAdViewTypeIsReportedAndFinishes() {
        // Built without an intent, so there is no adViewType extra. The activity is already
        // finishing after setup and posts MISSING_AD_TYPE.
        val activity = Robolectric.buildActivity(WaveAdViewActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        awaitMain { events().any { it.optString("code") == "MISSING_AD_TYPE" } }
    }

    @Test
    fun urlThatNoAppOpensIsReportedAndPlaybackResumes() {
        // No app is registered for the click URL here. The error event carries that URL under
        // privonor.url, the video goes back to RESUME and the screen stays open.
        val ad = start()
        ad.playTo(3000)
        tap(ad.player)
        awaitMain { events().any { it.optString("code") == "UNABLE_TO_LAUNCH_URL" } }
        assertEquals("https://store.example/app", events().single { it.optString("code") == "UNABLE_TO_LAUNCH_URL" }.getString("privonor.url"))
        assertEquals(ShadowVideoView.RESUME, shadowOf(ad.video).currentVideoState)
        assertFalse(ad.get().isFinishing)
    }

    @Test
    fun mediaErrorIsReportedAndStopsPollingAndTheQuartileThreadEndsWithTheScreen() {
        // Taking the thread snapshot before start lets the test pick out the single new thread
        // named Quartile.
        val threadsBefore = Thread.getAllStackTraces().keys
        val ad = start()
        ad.prepared()
        awaitHits("/track/start")
        val quartileThread = (Thread.getAllStackTraces().keys - threadsBefore).single { it.name == "Quartile" }
        // The shadow's error listener must return true, which tells MediaPlayer the error was
        // handled.
        assertTrue(shadowOf(ad.video).onErrorListener.onError(null, 1, -1004))
        awaitMain { events().any { it.optString("code") == "UNABLE_TO_PLAY_VIDEO" } }
        // A null layoutTimer shows that polling stopped after the error.
        assertNull(ad.player.layoutTimer)

        // Pause, stop and destroy must end the Quartile thread. join waits up to 5 s before the
        // check.
        ad.pause().stop().destroy()
        quartileThread.join(5000)
        assertFalse(quartileThread.isAlive)
    }

    @Test
    fun noLocalMediaIsReportedAndTheRemoteUrlPlays() {
        // The media URL now names a file the server lacks, so no local copy exists. The player
        // gets the remote URL, with {server} filled in, and MISSING_VIDEO_LOCAL_PATH is posted.
        serveAd("{server}/media/video.mp4" to "{server}/media/gone.mp4")
        val ad = start()
        assertEquals(server.url + "/media/gone.mp4", shadowOf(ad.video).videoPath)
        awaitMain { events().any { it.optString("code") == "MISSING_VIDEO_LOCAL_PATH" } }
    }

    @Test
    fun completionTypesLoopFreezeOrEndCard() {
        // With LOOP, completion restarts the video (state START) and no close is shown.
        serveAd("\"completionType\": null" to "\"completionType\": \"LOOP\"")
        val looping = start()
        looping.complete()
        assertEquals(ShadowVideoView.START, shadowOf(looping.video).currentVideoState)
        assertFalse(looping.shown(R.id.close))

        // With FREEZE the player stays on screen with close shown and no end card.
        serveAd("\"completionType\": null" to "\"completionType\": \"FREEZE\"")
        val frozen = start()
        frozen.complete()
        assertTrue(frozen.shown(R.id.close))
        assertTrue(frozen.shown(R.id.video_player))
        assertFalse(frozen.shown(R.id.ad_image_holder))

        // Only hide changes here and completionType stays null. The end card is left out and close
        // shows at once, so it is clicked without waiting.
        serveAd("\"hide\": false" to "\"hide\": true")
        val noEndCard = start()
        noEndCard.complete()
        assertTrue(noEndCard.shown(R.id.close))
        assertFalse(noEndCard.shown(R.id.ad_image_holder))
        noEndCard.view(R.id.close).performClick()
        awaitMain { true }
        assertTrue(noEndCard.get().isFinishing)
    }

    @Test
    fun skipButtonTypesSkipFastForwardOrClose() {
        // Skipping at 5000 ms sends the skip hit and shows the end card, and no complete hit is
        // sent.
        val skipped = start()
        skipped.playTo(5000)
        skipped.view(R.id.skip_video).performClick()
        awaitHits("/track/skip")
        assertTrue(skipped.shown(R.id.ad_image_holder))
        assertFalse("/track/complete" in server.paths())

        // FAST_FORWARD is paired with FREEZE, so after the skip the frozen player shows close with
        // no end card, as on completion.
        serveAd("\"type\": \"SKIP\"" to "\"type\": \"FAST_FORWARD\"", "\"completionType\": null" to "\"completionType\": \"FREEZE\"")
        val fastForwarded = start()
        fastForwarded.playTo(5000)
        fastForwarded.view(R.id.skip_video).performClick()
        awaitMain { true }
        assertTrue(fastForwarded.shown(R.id.close))
        assertFalse(fastForwarded.shown(R.id.ad_image_holder))

        // CLOSE ends the interstitial at once. closed holds 1 because neither earlier screen in
        // this test was closed.
        serveAd("\"type\": \"SKIP\"" to "\"type\": \"CLOSE\"")
        val closed = start(Wave.PLACEMENT_INTERSTITIAL)
        closed.playTo(5000)
        closed.view(R.id.skip_video).performClick()
        awaitMain { true }
        assertTrue(closed.get().isFinishing)
        assertEquals(1, listener.closed.size)
    }
}
