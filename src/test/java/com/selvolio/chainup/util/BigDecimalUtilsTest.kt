/*
 * Robolectric tests that pin the decimal helpers to exact strings. They cover products and
 * quotients cut to a fixed scale with their trailing zeros kept, negatives cut toward zero, and
 * display text without exponent or trailing zeros. They also cover string comparison by numeric
 * value and large volumes shortened with a unit suffix. Each test calls the helpers directly on
 * literals, so the tests share no state.
 */
package com.selvolio.chainup.util

import com.selvolio.chainup.new_version.utils.DecimalUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BigDecimalUtilsTest {

    @Test
    fun tradeAmountsAreCutDownToTheScaleAndKeepTheirZeros() {
        // TradeView: balance 1000 at ratio 0.25 with price scale 2, then volume at price 50, scale 4
        val money = BigDecimalUtils.mul("1000", "0.25", 2).toString()
        // 1000 × 0.25 = 250 kept at scale 2 prints as 250.00, and that string feeds the division
        // below: 250.00 / 50 = 5 at scale 4 gives 5.0000.
        assertEquals("250.00", money)
        assertEquals("5.0000", BigDecimalUtils.div(money, "50", 4).toPlainString())
        // never rounds up past what the balance allows
        assertEquals("0.33", BigDecimalUtils.mul("1", "0.339", 2).toPlainString())
        // 2 / 3 = 0.6666… cut at four places gives 0.6666, where half-up rounding would give
        // 0.6667.
        assertEquals("0.6666", BigDecimalUtils.div("2", "3", 4).toPlainString())
    }

    @Test
    fun roseAndBalancesAreCutNotRounded() {
        assertEquals("1.23", BigDecimalUtils.divForDown("1.2399", 2).toPlainString())
        // Cutting goes toward zero for negatives too, so -0.5678 becomes -0.56, not -0.57.
        assertEquals("-0.56", BigDecimalUtils.divForDown("-0.5678", 2).toPlainString())
        assertEquals("75", BigDecimalUtils.divForDown("75.9", 0).toString())
        // A null input is read as zero at the requested scale.
        assertEquals("0.00", BigDecimalUtils.divForDown(null, 2).toPlainString())
        assertEquals("1.23", DecimalUtil.cutValueByPrecision("1.23999", 2))
        // A whole number is padded out to the precision, so 5 becomes 5.00.
        assertEquals("5.00", DecimalUtil.cutValueByPrecision("5", 2))
    }

    @Test
    fun numbersShowWithoutExponentOrTrailingZeros() {
        assertEquals("0.00000012", BigDecimalUtils.showSNormal("1.2E-7"))
        assertEquals("5.1", BigDecimalUtils.showSNormal("5.100"))
        // The literal string "null" shows as 0 instead of failing.
        assertEquals("0", BigDecimalUtils.showSNormal("null"))
        assertEquals("0.0001", BigDecimalUtils.showSNormal(1.0E-4))
        assertEquals("2.5", BigDecimalUtils.subZeroAndDot("2.500"))
        assertEquals("3", BigDecimalUtils.subZeroAndDot("3.00"))
        assertEquals("100", BigDecimalUtils.subZeroAndDot("100"))
    }

    @Test
    fun limitsCompareAsDecimalsWithBothEndsAllowed() {
        // OTC: an amount equal to minTrade or maxTrade passes
        assertEquals(0, BigDecimalUtils.compareTo("100.00", "100"))
        // The assertions expect exactly -1 and 1, not just a sign, and the 0 above holds even
        // though 100.00 and 100 differ in scale.
        assertEquals(-1, BigDecimalUtils.compareTo("99.99", "100"))
        assertEquals(1, BigDecimalUtils.compareTo("0.3", "0.15"))
    }

    @Test
    fun volumesAreShortenedByUnit() {
        assertEquals("1.23M", BigDecimalUtils.formatNumber("1234567"))
        assertEquals("999.5", BigDecimalUtils.formatNumber("999.50"))
        // 12345.6 is 12.3456 thousand, shown as 12.34K, so extra places are cut rather than
        // rounded to 12.35K; 1234.5678 gets no unit but keeps two places, and 0.123456 keeps four.
        assertEquals("12.34K", BigDecimalUtils.showDepthVolume("12345.6"))
        assertEquals("1234.56", BigDecimalUtils.showDepthVolume("1234.5678"))
        assertEquals("0.1234", BigDecimalUtils.showDepthVolume("0.123456"))
        // At precision 0 the fraction of 1234567.89 is dropped without rounding up to 1,234,568,
        // and thousands are grouped with commas.
        assertEquals("1,234,567", DecimalUtil.formatNumber("1234567.89", 0))
    }
}
