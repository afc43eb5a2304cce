/*
 * Shared helpers for the Robolectric tests. They start the test server on sample files, read
 * samples, run the main looper until a condition holds, record listener calls, and show an ad the
 * way the host app would.
 */
package io.privonor.wave

import android.app.Activity
import android.os.Looper
import io.privonor.stub.StandInServer
import io.privonor.wave.ui.adview.WaveAdViewActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Starts the server stand-in on a copy of stubs/sample with [files] written over it, and points the
 * SDK at it.
 */
internal fun startStandIn(vararg files: Pair<String, String>): StandInServer {
    val folder = Files.createTempDirectory("stand-in").toFile()
    // The stubs/sample path is relative to the working directory the tests run in.
    File("stubs/sample").copyRecursively(folder)
    // Each pair overrides or adds a file, creating its folders first.
    files.forEach { (path, text) -> File(folder, path).apply { parentFile.mkdirs() }.writeText(text) }
    return StandInServer(folder).start().also { Wave.serverUrl = it.url }
}

internal fun sample(path: String): String = File("stubs/sample", path).readText()

/**
 * Runs the main looper, its clock 50 ms on at a time, until [condition] holds.
 */
internal fun awaitMain(condition: () -> Boolean) {
    // Gives up with "timed out" after ten seconds of wall time.
    val end = System.currentTimeMillis() + 10_000
    do {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Advances the looper clock by 50 ms so delayed posts run; because this is a do-while
        // loop, awaitMain { true } runs exactly one step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Lets background threads, such as the ad load, make progress between steps.
        Thread.sleep(10)
    } while (!condition())
}

internal class RecordingListener : AdListener {
    val closed = mutableListOf<AdResponse>()
    val rewards = mutableListOf<Int?>()

    override fun onAdClosed(adResponse: AdResponse) {
        closed += adResponse
    }

    override fun onRewarded(amount: Int?) {
        rewards += amount
    }
}

/**
 * Asks the SDK for the placement's ad from a host activity, then starts the ad screen as Android
 * would with the intent the SDK sent.
 */
internal fun showAd(
    placementId: String,
    placementType: Int,
    listener: AdListener = RecordingListener()
): ActivityController<WaveAdViewActivity> {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    Wave.showAd(host, placementId, placementType, listener).get(10, TimeUnit.SECONDS)
    // Lets the posted startActivity run so the intent is recorded.
    awaitMain { true }
    return Robolectric.buildActivity(WaveAdViewActivity::class.java, shadowOf(host).nextStartedActivity).setup()
}

internal fun StandInServer.paths(): List<String> = requests().map { it.path }
