package com.selvolio.chainup.new_version.bean

/**
 * The symbol the depth view shows: its coins and precisions.
 */
data class FlagBean(
        var isContract: Boolean = false,
        var symbol: String = "",
        var baseSymbol: String = "",
        var quoteSymbol: String = "",
        var pricePrecision: Int = 0,
        var volumePrecision: Int = 0
)
