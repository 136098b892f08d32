package com.meldebex.news.util

import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {

    /**
     * Date转String
     *
     * @param format 转换格式
     * @param date   时间
     * @return 返回String date
     */
    fun dateToString(format: String, date: Date): String {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe; it
        // uses the default locale and time zone.
        val sdf = SimpleDateFormat(format)
        return sdf.format(date)
    }

    /**
     * long转String
     *
     * @param format 转换格式
     * @param date   时间
     * @return 返回String date
     */
    fun longToString(format: String, date: Long): String {
        // The value is taken as milliseconds since the epoch.
        return dateToString(format, Date(date))
    }

    /**
     * TimeStamp转String
     * @param format 转换格式
     * @param date   时间
     * @return 返回String date
     */
    fun timestampToString(format: String, date: Long): String {
        val sdf = SimpleDateFormat(format)
        // Format accepts a Long directly, read as epoch milliseconds, so seconds must be
        // multiplied by 1000 first.
        return sdf.format(date)
    }
}
