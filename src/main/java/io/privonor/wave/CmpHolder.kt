package io.privonor.wave

/**
 * Holds the host's consent listener, told when the consent screen closes.
 */
object CmpHolder {
    var listener: CmpListener? = null
}

fun interface CmpListener {
    fun onFinished()
}
