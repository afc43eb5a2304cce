/*
 * Polls the attached view every 100 ms on the main looper. A tick counts only when the view is
 * shown and isInForeground is set, and onViewable fires after 20 counted ticks, which need not be
 * consecutive.
 */
package io.privonor.wave

import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Calls [onViewable] once the content has been shown in the foreground for two seconds in all.
 */
internal class ViewabilityTracker(private val onViewable: () -> Unit) {
    @Volatile
    var isInForeground = false

    private val handler = Handler(Looper.getMainLooper())

    private var content: View? = null

    private var visibleMillis = 0L

    private val check = object : Runnable {
        override fun run() {
            val view = content ?: return
            if (isInForeground && view.isShown) visibleMillis += CHECK_MILLIS
            if (visibleMillis >= VIEWABLE_MILLIS) {
                stop()
                onViewable()
            } else {
                handler.postDelayed(this, CHECK_MILLIS)
            }
        }
    }

    fun start(view: View) {
        // Only the first view is tracked; stop does not clear it, so a later start does nothing.
        if (content != null) return
        content = view
        handler.postDelayed(check, CHECK_MILLIS)
    }

    fun stop() {
        handler.removeCallbacks(check)
    }

    private companion object {
        const val CHECK_MILLIS = 100L
        const val VIEWABLE_MILLIS = 2000L
    }
}
