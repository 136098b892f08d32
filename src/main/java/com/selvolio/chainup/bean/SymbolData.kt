/*
 * Models a list of symbols. Each Symbol is Serializable, so it can be put into a Bundle.
 */
package com.selvolio.chainup.bean

import java.io.Serializable

/**
 * Symbols to choose from.
 */
data class SymbolData(
        var symbols: List<Symbol> = arrayListOf()
) {
    data class Symbol(
            var symbol: String = "",
            var name: String = ""
    ) : Serializable
}
