package com.selvolio.chainup.redpackage.bean

/**
 * What a red package may be made of: the coins with their amounts.
 */
data class RedPackageInitInfo(
        var symbolList: ArrayList<Symbol> = arrayListOf()
) {
    data class Symbol(
            var coinSymbol: String = "",
            var amount: String = "0"
    )
}
