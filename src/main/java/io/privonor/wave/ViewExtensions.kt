/*
 * Small helpers for views and activities: visibility toggles, a null check, a view's centre on the
 * screen, and opening a URL through an ACTION_VIEW intent.
 */
package io.privonor.wave

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.view.View
import io.privonor.wave.ui.adview.WaveAdViewActivity

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun Any?.isNull(): Boolean = this == null

/**
 * The view's centre on the screen.
 */
fun View.centerOf(): Point {
    val location = IntArray(2)
    getLocationOnScreen(location)
    // A view at screen position (100, 200) that is 50 wide and 40 high gives (125, 220).
    return Point(location[0] + width / 2, location[1] + height / 2)
}

/**
 * Opens the URL for a result; false when no app can open it.
 */
fun Activity.openUrl(url: String): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (intent.resolveActivity(packageManager) == null) return false
    startActivityForResult(intent, WaveAdViewActivity.DEFAULT_REQUEST_CODE)
    return true
}
