package io.privonor.wave

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

/**
 * Layer 2 of the consent screen: a consent switch and a privacy link for each vendor. Save stores
 * the choices and closes the screen.
 */
internal class TcfLayer2Dialog : DialogFragment() {
    private val viewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelFactory(requireActivity()))[TcfViewModel::class.java]
    }

    private val choices = mutableListOf<Pair<Switch, (Boolean) -> Unit>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        val view = inflater.inflate(R.layout.dialog_tcf_layer2, container, false)
        val vendorList = view.findViewById<LinearLayout>(R.id.vendor_list)
        // The description changes with each consent that arrives, so the list follows it.
        viewModel.description.observe(viewLifecycleOwner) { showVendors(vendorList) }
        view.findViewById<Button>(R.id.save_button).setOnClickListener {
            choices.forEach { (switch, choose) -> choose(switch.isChecked) }
            viewModel.storage.save(viewModel.currentConsent(), 2)
            requireActivity().finish()
        }
        return view
    }

    private fun showVendors(vendorList: LinearLayout) {
        vendorList.removeAllViews()
        choices.clear()
        val config = viewModel.currentConsent()?.tcfConfig ?: return
        config.gvl.vendors.values.forEach { vendor ->
            addVendor(vendorList, vendor.name, vendor.enabled, vendor.urls.firstOrNull()?.privacy) { vendor.enabled = it }
        }
        config.additionalVendors.values.forEach { vendor ->
            addVendor(vendorList, vendor.name, vendor.enabled, vendor.pp) { vendor.enabled = it }
        }
        config.googleVendors.values.forEach { vendor ->
            addVendor(vendorList, vendor.name, vendor.enabled, vendor.pp) { vendor.enabled = it }
        }
    }

    private fun addVendor(
        vendorList: LinearLayout,
        name: String,
        enabled: Boolean,
        privacyUrl: String?,
        choose: (Boolean) -> Unit
    ) {
        val context = vendorList.context
        val switch = Switch(context).apply {
            text = name
            isChecked = enabled
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        }
        val privacyLink = TextView(context).apply {
            setText(R.string.privonor_tcf_privacy_policy)
            setTextColor(Color.parseColor("#1565C0"))
            setPadding(16, 0, 0, 0)
            setOnClickListener { viewModel.urlToOpen.value = privacyUrl }
        }
        vendorList.addView(LinearLayout(context).apply {
            addView(switch)
            addView(privacyLink)
        })
        choices += switch to choose
    }
}
