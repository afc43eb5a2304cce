package io.privonor.wave.util.joshi

import io.privonor.joshi.b2
import io.privonor.joshi.y
import io.privonor.wave.util.q0

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateJsonAdapter {
    @y
    fun fromJson(json: String): Date =
        try {
            Date(json.toLong())
        } catch (e: NumberFormatException) {
            // Not epoch millis: parse as an ISO-8601 timestamp instead
            SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                Locale.US,
            ).apply { timeZone = q0.b.value }.parse(json)
        }

    /**
     * Writes epoch millis, which fromJson reads back through Date(toLong()) and never reaches the
     * ISO-8601 fallback.
     */
    @b2
    fun toJson(date: Date): String = date.time.toString()
}
