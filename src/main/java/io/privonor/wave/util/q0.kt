package io.privonor.wave.util

import java.util.TimeZone

object q0 {
    /**
     * UTC, which DateJsonAdapter reads ISO-8601 timestamps in.
     */
    val b: Lazy<TimeZone> = lazy { TimeZone.getTimeZone("UTC") }
}
