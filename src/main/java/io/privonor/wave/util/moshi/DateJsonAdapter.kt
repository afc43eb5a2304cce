/*
 * Moshi adapter that writes a Date as epoch-millisecond text and reads either that form or a UTC
 * ISO-8601 timestamp.
 */
package io.privonor.wave.util.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import io.privonor.wave.util.TimeZones

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateJsonAdapter {
    @FromJson
    fun fromJson(json: String): Date =
        try {
            Date(json.toLong())
        } catch (e: NumberFormatException) {
            // Not epoch millis: parse as an ISO-8601 timestamp instead
            SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                Locale.US,
            ).apply { timeZone = TimeZones.utc.value }.parse(json)
        }

    /**
     * Output is always the millisecond form, so a date read from ISO text is written back as
     * digits.
     */
    @ToJson
    fun toJson(date: Date): String = date.time.toString()
}
