package com.selvolio.chainup.bean

/**
 * The deposit (wallet) account (finance/deposit_account): its total and each coin.
 */
data class DepositAssetBean(
        var totalBalance: String = "0",
        var totalBalanceSymbol: String = "BTC",
        var allCoinMap: HashMap<String, DepositCoinMap> = hashMapOf()
) {
    data class DepositCoinMap(
            var coinSymbol: String = "",
            var normal: String = "0",
            var lock: String = "0",
            var total_balance: String = "0",
            var btcValuatin: String = "0",
            var sort: Int = 0
    )
}
