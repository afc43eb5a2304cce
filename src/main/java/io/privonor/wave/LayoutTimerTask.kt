package io.privonor.wave

import io.privonor.wave.ui.adview.vast.VastPlayer
import java.util.TimerTask

/**
 * Each tick tells the player's event listener, on the main thread, to lay out the ad anew.
 */
internal class LayoutTimerTask(private val player: VastPlayer) : TimerTask() {
    override fun run() {
        player.post { player.eventListener?.onEvent(VastPlayerEvent.LayoutUpdate) }
    }
}
