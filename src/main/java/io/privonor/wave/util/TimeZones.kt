/*
 * Holds a UTC time zone that is created lazily on first use.
 */
package io.privonor.wave.util

import java.util.TimeZone

object TimeZones {
    /**
     * UTC, which DateJsonAdapter reads ISO-8601 timestamps in.
     */
    val utc: Lazy<TimeZone> = lazy { TimeZone.getTimeZone("UTC") }
}
