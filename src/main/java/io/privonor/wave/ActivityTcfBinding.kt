package io.privonor.wave

import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * The views of activity_privonor_tcf that the consent screen uses.
 */
internal class ActivityTcfBinding(
    val root: LinearLayout,
    val acceptButton: Button,
    val changeChoices: Button,
    val consentContainer: LinearLayout,
    val consentScrollableContainer: ScrollView,
    val layerTitle: TextView,
    val mainScreenDescription: TextView,
)
