/*
 * Holds one contract account snapshot parsed by Gson, with each property bound to its JSON key by
 * @SerializedName. Amounts come in mixed types: most balances are nullable Strings, while margin,
 * openPositionFee and useMarginRate are nullable Doubles, so callers must convert before doing
 * arithmetic. Every property is nullable and defaults to an empty string, "0", 0.0 or a new Any().
 */
package com.selvolio.chainup.treaty.bean

import com.google.gson.annotations.SerializedName

/**
 * 合约账户信息
 * */
data class ContractAccountInfoBean(
    @SerializedName("accountRight")
    val accountRight: String? = "",          //账户权益 coin
    @SerializedName("canUseBalance")
    val canUseBalance: String? = "0",     //可用保证金 coin
    @SerializedName("contractAccountType")
    val contractAccountType: String? = "0",  //合约账户类型 0
    @SerializedName("margin")
    val margin: Double? = 0.0,               //保证金余额 coin
    @SerializedName("openPositionFee")
    val openPositionFee: Double? = 0.0,
    @SerializedName("orderMargin")
    val orderMargin: String? = "",           //委托冻结保证金 coin
    @SerializedName("positionMargin")
    val positionMargin: String? = "",        //仓位冻结保证金 coin
    @SerializedName("quoteSymbol")
    val quoteSymbol: String? = "",
    @SerializedName("reverseOrderList")
    val reverseOrderList: Any? = Any(),
    @SerializedName("unrealisedAmount")
    val unrealisedAmount: String? = "",        //未实现盈亏 coin
    @SerializedName("useMarginRate")
    val useMarginRate: Double? = 0.0,    //保证金使用率 coin
    @SerializedName("walletAccountType")
    val walletAccountType: String? = "0", //币包账户类型 0
    @SerializedName("walletBalance")
    val walletBalance: String? = ""             //钱包余额 coin
) {

    /**
     * Written by hand, so it replaces the toString the data class would generate. A property added
     * to the constructor will not show up here unless it is also added to this string.
     */
    override fun toString(): String {
        // Lists all thirteen properties in constructor order, and a null property prints as the
        // text null.
        return "ContractAccountInfoBean(accountRight=$accountRight, canUseBalance=$canUseBalance, contractAccountType=$contractAccountType, margin=$margin, openPositionFee=$openPositionFee, orderMargin=$orderMargin, positionMargin=$positionMargin, quoteSymbol=$quoteSymbol, reverseOrderList=$reverseOrderList, unrealisedAmount=$unrealisedAmount, useMarginRate=$useMarginRate, walletAccountType=$walletAccountType, walletBalance=$walletBalance)"
    }

}
