/*
 * Runs a host app as a Robolectric test. It serves stubs/sample from StandInServer, opens the
 * consent screen, then shows the sample VAST and MRAID ads. Each screen is saved as a PNG in
 * target/example and its visible views are printed. Screens are built by hand from the intents the
 * host's shadow records, because Robolectric only records started activities. Nothing is asserted;
 * the requests the server recorded are printed at the end.
 */
package io.privonor.wave.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import io.privonor.stub.StandInServer
import io.privonor.wave.AdListener
import io.privonor.wave.AdResponse
import io.privonor.wave.Wave
import io.privonor.wave.ui.tcf.PrivonorTCFActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * An example host app, run under Robolectric (see README): it opens the consent screen, then asks
 * the SDK for the sample VAST ad and the MRAID ad, served by the stand-in from stubs/sample.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {
    /**
     * The path is relative to the working directory. The folder is created up front so show can
     * write into it.
     */
    private val out = File("target/example").apply { mkdirs() }

    @Test
    fun run() {
        val server = StandInServer(File("stubs/sample")).start()
        // Points Wave at the local server's address before any SDK call.
        Wave.serverUrl = server.url
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        host.startActivity(Intent(host, PrivonorTCFActivity::class.java))
        show("consent", Robolectric.buildActivity(PrivonorTCFActivity::class.java, shadowOf(host).nextStartedActivity).setup().get())

        val listener = object : AdListener {
            override fun onAdClosed(adResponse: AdResponse) = println("host: ad ${adResponse.details.adId} closed")

            override fun onRewarded(amount: Int?) = println("host: rewarded $amount")
        }
        for ((placementId, type) in listOf("rewarded-video" to Wave.PLACEMENT_REWARDED, "mraid" to Wave.PLACEMENT_INTERSTITIAL)) {
            // get blocks for up to 10 s on the load result, which is printed.
            println("host: showAd($placementId) -> " + Wave.showAd(host, placementId, type, listener).get(10, TimeUnit.SECONDS))
            // Gives the main looper 300 ms so the ad screen's intent is recorded before it is
            // read.
            idle(300)
            val intent = shadowOf(host).nextStartedActivity
            // The class is taken from the intent, so whichever screen the SDK chose is the one
            // built.
            show(placementId, Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get())
        }
        println("stand-in recorded:")
        server.requests().forEach { println("  ${it.method} ${it.path} ${it.body}") }
        server.stop()
    }

    private fun idle(millis: Long) {
        // Advances the main looper in 50 ms steps and sleeps 20 ms of real time between them, so
        // work from other threads has time to arrive. For example, idle(300) runs 6 steps.
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun show(name: String, activity: Activity) {
        // Three seconds of idling lets the screen load and lay out. The bitmap uses the decor
        // view's laid-out size, and createBitmap throws if that is zero.
        idle(3000)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Real pixels are drawn only because the class runs in native graphics mode.
        root.draw(Canvas(bitmap))
        val file = File(out, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$name: picture at ${file.absolutePath}; it shows:")
        describe(root, "  ")
    }

    private fun describe(view: View, indent: String) {
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        // A WebView shows the data last passed to loadDataWithBaseURL, or null if none was.
        val text = when (view) {
            is TextView -> view.text.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: ""
            is WebView -> " loaded: " + shadowOf(view).lastLoadDataWithBaseURL?.data
            else -> ""
        }
        // Gives the id's entry name without its package. Views without an id get an empty name.
        val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else ""
        // Views with neither text nor id are not printed, but their children still are.
        if (text.isNotEmpty() || id.isNotEmpty() || view is WebView) println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) (0 until view.childCount).forEach { describe(view.getChildAt(it), "$indent  ") }
    }
}
