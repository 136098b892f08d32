/*
 * Formats epoch milliseconds as date or date-time strings with two-digit years, in the default
 * time zone and locale. Callers use one lazily created shared instance.
 */
package com.selvolio.chainup.new_version.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TimeUtil private constructor() {
    /**
     * Both formatters capture the default locale when the instance is created.
     */
    private val formatDate = SimpleDateFormat("yy-MM-dd", Locale.getDefault())
    private val formatDateTime = SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault())

    private fun formatDate(date: Date): String {
        return formatDate.format(date)
    }

    private fun formatDateTime(date: Date): String {
        return formatDateTime.format(date)
    }

    /**
     * Calendar uses the default time zone, so 0 ms in a UTC zone gives 70-01-01 and in UTC-5 gives
     * 69-12-31.
     */
    fun getFormatDate(millisecond: Long): String {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = millisecond
        }
        return formatDate(calendar.time)
    }

    fun getFormatDateTime(millisecond: Long): String {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = millisecond
        }
        return formatDateTime(calendar.time)
    }

    companion object {
        val instance: TimeUtil by lazy {
            TimeUtil()
        }
    }
}
