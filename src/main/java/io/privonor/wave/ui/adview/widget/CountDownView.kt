/*
 * Builds a countdown widget by inflating a layout into this frame and exposing its progress bar
 * and text views for callers to update. Every constructor runs the same inflation, which also
 * turns the progress bar a quarter turn counterclockwise about its centre.
 */
package io.privonor.wave.ui.adview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import io.privonor.wave.R

class CountDownView : FrameLayout {

    /**
     * Set by inflateView, and null if the layout has no view with the looked-up id.
     */
    var progressBarView: ProgressBar? = null
    var progressTextView: TextView? = null

    constructor(context: Context) : super(context) {
        inflateView(context)
    }

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        inflateView(context)
    }

    constructor(context: Context, attributes: AttributeSet, defStyle: Int) : super(
        context,
        attributes,
        defStyle
    ) {
        inflateView(context)
    }

    fun inflateView(context: Context) {
        val view = inflate(context, R.layout.vast_player_count_down, this)
        progressBarView = view.findViewById(R.id.view_progress_bar)
        progressTextView = view.findViewById(R.id.view_progress_text)
        val rotate =
            RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        // No duration is set, so the rotation reaches -90 degrees at once, and fillAfter keeps the
        // bar there instead of snapping back.
        rotate.fillAfter = true

        progressBarView?.startAnimation(rotate)
    }
}
