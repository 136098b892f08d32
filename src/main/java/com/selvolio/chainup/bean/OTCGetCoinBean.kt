package com.selvolio.chainup.bean

/**
 * Balances of one coin in each account, for a transfer (otc/account_get_coin).
 */
data class OTCGetCoinBean(
        var coinSymbol: String = "",
        var exNormal: String = "0",
        var otcNormal: String = "0",
        var depositBalance: String = "0",
        var exchangeBalance: String = "0",
        var walletBalance: String = "0",
        var canUseBalance: String = "0"
)
