/*
 * Holds one log record and renders it as an ISO 8601 UTC timestamp, the level in brackets and the
 * message. When a throwable is attached, its stack trace follows. Every timestamp goes through one
 * shared formatter under that formatter's lock.
 */
package co.minelor.analytics.logger.models

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class LogEntry(
    val timestamp: Long = System.currentTimeMillis(),
    val level: LogLevel,
    val message: String,
    val metadata: LogMetadata? = null,
    val throwable: Throwable? = null,
) {

    /** The timestamp in ISO 8601 UTC, formatted under the shared formatter's lock. */
    fun formattedTimestamp(): String = synchronized(isoDateFormat) { isoDateFormat.format(Date(timestamp)) }

    /**
     * Example: timestamp 0 with message x gives a line starting 1970-01-01T00:00:00.000Z and
     * ending in x.
     */
    override fun toString(): String {
        val formattedDate = formattedTimestamp()
        var output = "$formattedDate [$level] $message"

        // A throwable adds its stack trace on a new line after the header.
        throwable?.let {
            return "$output\n${it.stackTraceToString()}"
        }

        return output
    }

    companion object {
        /** Shared and not thread-safe: callers format through formattedTimestamp. */
        val isoDateFormat: SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                // UTC keeps the literal Z in the pattern true whatever the device zone.
                timeZone = TimeZone.getTimeZone("UTC")
            }
    }
}
