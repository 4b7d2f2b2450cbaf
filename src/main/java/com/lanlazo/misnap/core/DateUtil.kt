package com.lanlazo.misnap.core

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object DateUtil {
    private val utc: TimeZone = TimeZone.getTimeZone("UTC")

    /** A formatter for [pattern] in UTC, with ASCII digits whatever the device locale. */
    @JvmStatic
    fun getUtcDateFormat(pattern: String): SimpleDateFormat =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = utc }

    @JvmStatic
    fun getUtcCalendar(): Calendar = Calendar.getInstance(utc, Locale.US)
}
