/*
 * Cuts decimal strings to a fixed number of places by truncation, never rounding up. Null or
 * unparsable input counts as zero.
 */
package com.selvolio.chainup.new_version.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * 按精度截取数字（不四舍五入）
 */
object DecimalUtil {

    private fun parse(value: String?): BigDecimal {
        return try {
            BigDecimal(value?.trim() ?: "0")
        } catch (e: NumberFormatException) {
            BigDecimal.ZERO
        }
    }

    /**
     * 截取到 precision 位小数并保留末尾的 0："1.23456" 精度 2 得 "1.23"，"5" 精度 2 得 "5.00"
     */
    fun cutValueByPrecision(value: String?, precision: Int): String {
        // DOWN truncates toward zero, so "-1.239" with precision 2 gives "-1.23".
        return parse(value).setScale(precision, RoundingMode.DOWN).toPlainString()
    }

    /**
     * 千分位格式，截取到 scale 位小数："1234567.89" 精度 0 得 "1,234,567"
     */
    fun formatNumber(value: String?, scale: Int): String {
        val pattern = if (scale > 0) "#,##0." + "0".repeat(scale) else "#,##0"
        // English symbols keep ',' for grouping and '.' for decimals whatever the device locale.
        // For example, "abc" with scale 2 gives "0.00".
        val format = DecimalFormat(pattern, DecimalFormatSymbols(Locale.ENGLISH))
        format.roundingMode = RoundingMode.DOWN
        return format.format(parse(value))
    }
}
