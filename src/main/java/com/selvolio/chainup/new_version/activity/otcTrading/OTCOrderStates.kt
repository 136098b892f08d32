/*
 * Turns an OTC order status code into a string resource and a countdown in seconds into
 * zero-padded minutes and seconds.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import com.selvolio.chainup.R

/**
 * 场外订单状态的文字（1 未付款，2、6 已付款，3、8 已完成，4、9 已取消，其余申诉中）和倒计时的 mm:ss
 */
object OTCOrderStates {
    fun stateText(status: Int) = when (status) {
        1 -> R.string.otc_order_nopay
        2, 6 -> R.string.otc_order_hadpay
        3, 8 -> R.string.otc_order_complete
        4, 9 -> R.string.otc_order_cancel
        else -> R.string.otc_order_ss
    }

    /**
     * Minutes are not capped at 59: 3725 gives 62:05, and 5 gives 00:05.
     */
    fun mmss(seconds: Int) = String.format("%02d:%02d", seconds / 60, seconds % 60)
}
