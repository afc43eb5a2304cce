package io.privonor.wave

/**
 * Logs an error and sends it to the server's events path.
 */
internal class ErrorReporter {
    fun report(
        code: String,
        exception: Exception,
        adResponse: AdResponse? = null,
        details: Map<String, String> = emptyMap()
    ) {
        Logger.error("$code: ${exception.message}", exception)
        try {
            ServiceLocator.tracker.sendEvent("ERROR", details + mapOf("code" to code, "message" to exception.message.orEmpty()), adResponse)
        } catch (e: IllegalStateException) {
            Logger.error("ErrorReporter#report: not sent", e)
        }
    }
}
