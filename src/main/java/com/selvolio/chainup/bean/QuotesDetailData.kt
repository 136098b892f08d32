/*
 * Holds amount, vol, high, low, open and close as floats for one quote record, along with an
 * integer id.
 */
package com.selvolio.chainup.bean

data class QuotesDetailData(
        val amount: Float,
        val vol: Float,
        val high: Float,
        val low: Float,
        val open: Float,
        val id: Int,
        val close: Float
)
