/*
 * Formats millisecond timestamps as date text in the device's default locale and time zone, with a
 * new SimpleDateFormat built on every call.
 */
package com.selvolio.chainup.new_version.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 毫秒时间戳转日期文字
 */
object DateUtils {

    /**
     * yyyy-MM-dd
     */
    fun getYearMonthDayMS(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(time))
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    fun getYearMonthDayHourMinSecondMS(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time))
    }
}
