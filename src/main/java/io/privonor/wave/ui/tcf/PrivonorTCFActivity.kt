/*
 * Shows the TCF consent screen, either as a first-layer page built from a layout or, when the
 * intent asks for layer 2, as a dialog over an activity with no content view. onCreate registers
 * view-model observers, starts a consent request when the current consent has expired, then builds
 * the view binding by hand, checking each required view in turn. Accepting grants all consents,
 * saves them and finishes; changing choices opens the layer-2 dialog. The finished listener is
 * notified when the activity is destroyed.
 */
package io.privonor.wave.ui.tcf

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import io.privonor.wave.ActivityTcfBinding
import io.privonor.wave.PrivonorUtils
import io.privonor.wave.BaseActivity
import io.privonor.wave.CmpHolder
import io.privonor.wave.R
import io.privonor.wave.TcfConsentRequest
import io.privonor.wave.TcfLayer2Dialog
import io.privonor.wave.TcfViewModel
import io.privonor.wave.ViewModelFactory

class PrivonorTCFActivity : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(this)
        )[TcfViewModel::class.java]
    }

    private val cmpLayer by lazy {
        // Defaults to 1 when the extra is absent; any value other than 2 builds the layout, but
        // only 1 observes the description.
        intent.getIntExtra("cmp.layer", 1)
    }

    /**
     * Assigned only on the layout path of onCreate, so in layer 2 nothing may read it.
     */
    private lateinit var binding: ActivityTcfBinding

    private fun setupClickListeners() {
        binding.acceptButton.setOnClickListener { onAcceptClick(it) }
        binding.changeChoices.setOnClickListener { onChangeChoicesClick(it) }
    }

    private fun observeViewModel() {
        if (cmpLayer == 1) {
            // Registered before binding is assigned; LiveData delivers values only once the
            // activity is started, by which point the layout path has set binding.
            viewModel.description.observe(this) { spannableString ->
                binding.mainScreenDescription.text = spannableString
            }
        }
        viewModel.urlToOpen.observe(this) { message ->
            message?.let { PrivonorUtils.openUrl(this, it) }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.WHITE
        }

        observeViewModel()
        with (viewModel) {
            // Runs before the layer branch, so an expired consent starts a new request on both
            // paths.
            if(PrivonorUtils.isExpired(currentConsent())) {
                PrivonorUtils.launch(TcfConsentRequest(this))
            }
        }

        if (cmpLayer == 2) {
            TcfLayer2Dialog().show(supportFragmentManager, "TCFLayer2Dialog")
            // The early return leaves the activity without a content view, showing only the
            // dialog.
            viewModel.layer2Opened.set(true)
            return
        }

        // Inflated without a parent; its root must be a LinearLayout for the cast when the binding
        // is built.
        val view = layoutInflater.inflate(R.layout.activity_privonor_tcf, null, false)
        // Tracks the id of the view being looked up, so a missing one can be reported
        var missingId = R.id.accept_button
        val acceptButton = view.findViewById<Button>(missingId)
        if (acceptButton != null) {
            missingId = R.id.change_choices
            val changeChoices = view.findViewById<Button>(missingId)
            if (changeChoices != null) {
                missingId = R.id.consent_container
                val consentContainer = view.findViewById<LinearLayout>(missingId)
                if (consentContainer != null) {
                    missingId = R.id.consent_scrollable_container
                    val consentScrollableContainer = view.findViewById<ScrollView>(missingId)
                    if (consentScrollableContainer != null) {
                        missingId = R.id.layer_title
                        val layerTitle = view.findViewById<TextView>(missingId)
                        if (layerTitle != null) {
                            missingId = R.id.main_screen_description
                            val mainScreenDescription = view.findViewById<TextView>(missingId)
                            if (mainScreenDescription != null) {
                                binding = ActivityTcfBinding(
                                    view as LinearLayout,
                                    acceptButton,
                                    changeChoices,
                                    consentContainer,
                                    consentScrollableContainer,
                                    layerTitle,
                                    mainScreenDescription
                                )
                                setContentView(binding.root)

                                TextViewCompat.setAutoSizeTextTypeWithDefaults(
                                    binding.layerTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
                                )

                                // Makes link spans in the description respond to taps.
                                binding.mainScreenDescription.movementMethod = LinkMovementMethod.getInstance()

                                setupClickListeners()
                                return
                            }
                        }
                    }
                }
            }
        }
        // missingId still holds the id of the first lookup that returned null; for example, if
        // layer_title is absent, the exception names that resource.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroy() {
        CmpHolder.listener?.onFinished()
        super.onDestroy()
    }

    /**
     * Back presses are ignored, so they do not close the screen.
     */
    override fun onBackPressed() {}

    private fun onAcceptClick(view: View) {
        // All consents are set first so the saved record reflects them.
        viewModel.setAllConsents(true)
        viewModel.storage.save(viewModel.currentConsent(), 1)
        finishAfterTransition()
    }

    private fun onChangeChoicesClick(view: View) {
        // A new dialog is created on each tap, while this activity stays open underneath.
        val tcfDialog = TcfLayer2Dialog()
        tcfDialog.show(supportFragmentManager, "TCFLayer2Dialog")
    }
}
