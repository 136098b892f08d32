package com.selvolio.chainup.redpackage.bean

/**
 * A share of a red package that someone received.
 */
data class ReceiveRedPackageBean(
        var nickName: String = "",
        var coinSymbol: String = "",
        var amount: String = "0",
        var ctime: Long = 0,
        private var isNew: Int = 0,
        private var isLucky: Int = 0
) {
    fun isNew() = isNew

    fun isLucky() = isLucky
}
