package com.selvolio.chainup.local

import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.DataManager

/**
 * The symbols stored on this device (the coin maps that DataManager keeps), looked up by market.
 */
class SQLManager private constructor() {

    /** A stored symbol of a market; every stored symbol is one the markets show. */
    class SymbolRow(val coinMap: CoinMapBean) {
        fun isShow(): Int = 1
    }

    fun searchSymbolsByMarket(market: String): List<SymbolRow> =
        DataManager.getCoinMapByMarket(market).map { SymbolRow(it) }

    companion object {
        private val instance = SQLManager()

        @JvmStatic
        fun INSTANCE(): SQLManager = instance
    }
}
