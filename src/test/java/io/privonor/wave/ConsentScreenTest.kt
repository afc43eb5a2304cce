/*
 * Robolectric tests of the consent screen against the test server. The first layer shows the
 * served config and opens its link, and both "accept all" and the second layer's switches save
 * consent with the screen number. Starting on layer 2 opens the dialog directly, and stored
 * consent is reused until it is older than 390 days. Each test gets a fresh server, and awaitMain
 * runs the main looper until the asynchronous load shows up in the views.
 */
package io.privonor.wave

import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import io.privonor.wave.api.config.service.v1.TCF
import io.privonor.wave.tcf.TCFModel
import io.privonor.wave.ui.tcf.PrivonorTCFActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConsentScreenTest {
    /**
     * A new test instance, and so a new server, is built for each test; stop shuts it down after
     * each one.
     */
    private val server = startStandIn()
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Counts the CmpListener calls that the screen makes.
     */
    private var finished = 0

    @After
    fun stop() = server.stop()

    private fun start(layer: Int? = null): ActivityController<PrivonorTCFActivity> {
        CmpHolder.listener = CmpListener { finished++ }
        val intent = Intent(context, PrivonorTCFActivity::class.java)
        // Without a layer the extra is left out, and the activity picks its own starting layer.
        layer?.let { intent.putExtra("cmp.layer", it) }
        return Robolectric.buildActivity(PrivonorTCFActivity::class.java, intent).setup()
    }

    private fun description(activity: PrivonorTCFActivity) =
        activity.findViewById<TextView>(R.id.main_screen_description).text.toString()

    /**
     * Throws if nothing was saved, so a missing save fails the test here.
     */
    private fun stored(): TCFModel = TcfStorage(context).load()!!

    /** Stores the sample consent as saved [daysAgo] days ago (plus [minutes]), with every consent given. */
    private fun storeConsent(daysAgo: Long, minutes: Long = 0) {
        val model = ServiceLocator.moshi.adapter(TCFModel::class.java).fromJson(sample("tcf/config.json"))!!
        // daysAgo 390 with minutes -5 dates the save five minutes short of 390 days ago; minutes 5
        // dates it five minutes past 390 days.
        val savedAt = Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo) - TimeUnit.MINUTES.toMillis(minutes))
        // Only GVL vendors are switched on; additional and Google vendors keep whatever the sample
        // has.
        model.tcfConfig!!.gvl.vendors.values.forEach { it.enabled = true }
        // Written with commit, not apply, so the value is on disk before the activity starts
        // reading it.
        context.getSharedPreferences("io.privonor.wave.tcf", Context.MODE_PRIVATE).edit().putString(
            "consent",
            ServiceLocator.moshi.adapter(TCFModel::class.java).toJson(model.copy(tcf = TCF(savedAt, 1)))
        ).commit()
    }

    private fun dialogSwitches(activity: PrivonorTCFActivity): List<Switch> {
        val dialog = activity.supportFragmentManager.findFragmentByTag("TCFLayer2Dialog") as TcfLayer2Dialog
        val list = dialog.requireView().findViewById<LinearLayout>(R.id.vendor_list)
        // Each vendor row is a LinearLayout whose first child is its switch.
        return (0 until list.childCount).map { (list.getChildAt(it) as LinearLayout).getChildAt(0) as Switch }
    }

    @Test
    fun layer1ShowsTheServedConfigAndItsLinkOpens() {
        val activity = start().get()
        // The config arrives from the server asynchronously, so the test waits for its text.
        awaitMain { description(activity).startsWith("We and our partners") }
        assertEquals("Your privacy choices", activity.findViewById<TextView>(R.id.layer_title).text.toString())
        assertEquals("Accept all", activity.findViewById<Button>(R.id.accept_button).text.toString())
        assertEquals("Change choices", activity.findViewById<Button>(R.id.change_choices).text.toString())

        val text = activity.findViewById<TextView>(R.id.main_screen_description).text as Spanned
        // single() also checks that the description holds exactly one link.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(activity.findViewById(R.id.main_screen_description))
        // Runs the looper once so the started intent is recorded.
        awaitMain { true }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://partners.example/list", opened.dataString)
        assertEquals(listOf("/tcf/config.json"), server.paths())
    }

    @Test
    fun acceptAllSavesEveryConsentAndFinishes() {
        val controller = start()
        val activity = controller.get()
        awaitMain { description(activity).isNotEmpty() }
        activity.findViewById<Button>(R.id.accept_button).performClick()
        assertTrue(activity.isFinishing)
        // finished is checked only after the full teardown.
        controller.pause().stop().destroy()
        assertEquals(1, finished)

        val saved = stored()
        assertEquals(1, saved.tcf.consentScreen)
        // savedAt must fall within the last minute.
        assertTrue(System.currentTimeMillis() - saved.tcf.savedAt!!.time < 60_000)
        val config = saved.tcfConfig!!
        assertTrue(config.gvl.vendors.values.all { it.enabled && it.legIntEnabled })
        assertTrue(config.additionalVendors.values.all { it.enabled })
        assertTrue(config.googleVendors.values.all { it.enabled })
    }

    @Test
    fun layer2FromTheButtonSavesTheSwitchesChoices() {
        val activity = start().get()
        awaitMain { description(activity).isNotEmpty() }
        activity.findViewById<Button>(R.id.change_choices).performClick()
        awaitMain { activity.supportFragmentManager.findFragmentByTag("TCFLayer2Dialog")?.view != null }
        val switches = dialogSwitches(activity)
        // Two GVL vendors come first, then the additional vendor, then the Google vendor, as the
        // later checks show.
        assertEquals(listOf("Emerse Example", "Tradedesk Example", "Acme Analytics", "Adsgo Partner"), switches.map { it.text })
        switches[0].isChecked = true
        // Turning on the first and fourth switches should save the GVL vendors as [true, false],
        // the additional vendor off and the Google vendor on.
        switches[3].isChecked = true
        val dialog = activity.supportFragmentManager.findFragmentByTag("TCFLayer2Dialog")!!.requireView()
        dialog.findViewById<Button>(R.id.save_button).performClick()
        assertTrue(activity.isFinishing)

        val saved = stored()
        assertEquals(2, saved.tcf.consentScreen)
        assertEquals(listOf(true, false), saved.tcfConfig!!.gvl.vendors.values.map { it.enabled })
        assertFalse(saved.tcfConfig!!.additionalVendors.values.single().enabled)
        assertTrue(saved.tcfConfig!!.googleVendors.values.single().enabled)
    }

    @Test
    fun layer2StartShowsTheDialogWhosePrivacyLinksOpen() {
        val activity = start(layer = 2).get()
        awaitMain { activity.supportFragmentManager.findFragmentByTag("TCFLayer2Dialog")?.view != null }
        awaitMain { dialogSwitches(activity).size == 4 }
        val viewModel = androidx.lifecycle.ViewModelProvider(activity)[TcfViewModel::class.java]
        assertTrue(viewModel.layer2Opened.get())
        val switch = dialogSwitches(activity)[1]
        ((switch.parent as LinearLayout).getChildAt(1) as TextView).performClick()
        awaitMain { true }
        assertEquals("https://tradedesk.example/privacy", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun storedConsentThatHasNotExpiredShowsWithNoRequest() {
        storeConsent(daysAgo = 390, minutes = -5)
        val activity = start().get()
        assertTrue(description(activity).startsWith("We and our partners"))
        activity.findViewById<Button>(R.id.change_choices).performClick()
        awaitMain { activity.supportFragmentManager.findFragmentByTag("TCFLayer2Dialog")?.view != null }
        // The stored choices come back: both GVL vendors on, the additional and Google vendors
        // off.
        assertEquals(listOf(true, true, false, false), dialogSwitches(activity).map { it.isChecked })
        // Gives any stray request time to reach the server before the test checks that there was
        // none.
        Thread.sleep(200)
        assertEquals(emptyList<String>(), server.paths())
    }

    @Test
    fun consentOlderThan390DaysIsRequestedAgain() {
        // Five minutes past 390 days counts as expired, so the config is fetched again.
        storeConsent(daysAgo = 390, minutes = 5)
        start()
        awaitMain { server.paths().contains("/tcf/config.json") }
    }

    @Test
    fun failedRequestKeepsTheStoredConsentAndIsReported() {
        // The consent is 400 days old, so a new config is requested, and the overriding file makes
        // that request fail.
        storeConsent(daysAgo = 400)
        server.stop()
        // A null gvl cannot be read, so the request counts as failed.
        val failing = startStandIn("tcf/config.json" to "{\"tcf\": {}, \"tcfConfig\": {\"gvl\": null}}")
        try {
            val activity = start().get()
            awaitMain { failing.requests().any { it.path == "/events" } }
            // The failure is sent to the events endpoint as TCF_CONFIG_REQUEST_FAILED.
            assertTrue(failing.requests().single { it.path == "/events" }.body.contains("TCF_CONFIG_REQUEST_FAILED"))
            awaitMain { true }
            assertTrue(description(activity).startsWith("We and our partners"))
            val viewModel = androidx.lifecycle.ViewModelProvider(activity)[TcfViewModel::class.java]
            // The stored consent, with its vendors on, stays current.
            assertTrue(viewModel.currentConsent()!!.tcfConfig!!.gvl.vendors.values.first().enabled)
        } finally {
            failing.stop()
        }
    }
}
