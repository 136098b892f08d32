/*
 * Carries the balances, minimum volume and minimum price for closing, buying up or buying down.
 * Every value is kept as a string.
 */
package com.selvolio.chainup.bean

/**
 *  平仓 买涨  买跌 余额信息获取的包装类
 */
data class BalanceData(val price: String = "",
                       val countCoinBalance: String = "", //当前币种余额资产,如ltc
                       val minVolume: String = "",
                       val minPrice: String = "",
                       val baseCoinBalance: String = "") { // 当前币种余额资产(usd)


    /**
     * Prints all five fields, each quoted.
     */
    override fun toString(): String {
        return "BalanceData(price='$price', countCoinBalance='$countCoinBalance', minVolume='$minVolume', minPrice='$minPrice', baseCoinBalance='$baseCoinBalance')"
    }
}
