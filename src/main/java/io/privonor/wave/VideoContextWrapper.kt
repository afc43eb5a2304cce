/*
 * Wraps a context so that only the audio service comes from the application context; every other
 * service lookup goes to the wrapped context as usual.
 */
package io.privonor.wave

import android.content.Context
import android.content.ContextWrapper

/**
 * Gives the video view the application's audio service, so the audio manager does not hold on to
 * the ad screen.
 */
internal class VideoContextWrapper(base: Context) : ContextWrapper(base) {
    override fun getSystemService(name: String): Any? =
        if (name == Context.AUDIO_SERVICE) applicationContext.getSystemService(name) else super.getSystemService(name)
}
