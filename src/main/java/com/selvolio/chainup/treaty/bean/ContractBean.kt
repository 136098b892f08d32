package com.selvolio.chainup.treaty.bean

/**
 * A contract: id, its symbol (e.g. "BTC0329") and coins, precisions.
 */
data class ContractBean(
        var id: Int? = 0,
        var symbol: String = "",
        var lastSymbol: String = "",
        var contractName: String = "",
        var baseSymbol: String = "",
        var quoteSymbol: String = "",
        var contractType: Int = 0,
        var multiplier: String = "1",
        var maxLeverageLevel: Int = 100,
        var pricePrecision: Int? = 4,
        var volumePrecision: Int? = 0,
        var closePrice: String = "",
        var rose: Double = 0.0
)
