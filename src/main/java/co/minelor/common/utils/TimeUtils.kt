/*
 * Converts between Date values and UTC timestamp strings, and reads the current wall-clock time in
 * the device's default time zone.
 */
package co.minelor.common.utils

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.toLocalDateTime
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private const val ISO_8601_24H_FULL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

/**
 * Builds a new formatter on each call; the unquoted Z in the pattern writes a numeric offset, so
 * the output ends in +0000 rather than a literal Z.
 */
fun Date.toIsoTimestamp(): String =
    SimpleDateFormat(ISO_8601_24H_FULL_FORMAT, Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(this)

/**
 * Shared parser. It accepts only UTC timestamps ending in a literal Z. Not thread-safe, so toDate
 * parses under its lock.
 */
private val simpleDateFormatter =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

fun String.toDate(): Date? =
    try {
        synchronized(simpleDateFormatter) { simpleDateFormatter.parse(this) }
    } catch (_: ParseException) {
        // Text that cannot be parsed yields null instead of an exception.
        null
    }

fun currentLocalDateTime(): LocalDateTime =
    Clock.System.now().toLocalDateTime(kotlinx.datetime.TimeZone.currentSystemDefault())
