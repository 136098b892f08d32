package com.selvolio.chainup.otc.bean

/**
 * One account's total on the asset screen.
 */
data class OTCMyAssetBean(
        var title: String = "",
        var totalBalanceSymbol: String = "BTC",
        var totalBalance: String = "0"
)
