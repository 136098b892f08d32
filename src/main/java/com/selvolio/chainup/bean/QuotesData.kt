package com.selvolio.chainup.bean

/**
 * 行情 (a ticker frame from the socket: see QuotesBeanTypeAdapter)
 */
data class QuotesData(
        var event_rep: String = "",
        var channel: String = "",
        var data: Any? = null,
        var tick: Tick = Tick(),
        var ts: Long = 0,
        var status: String = ""
) {
    data class Tick(
            var amount: String = "",
            var close: String = "",
            var high: String = "",
            var low: String = "",
            var open: String = "",
            var rose: Double = 0.0,
            var vol: String = "",
            var symbol: String = "",
            var name: String = "",
            var newCoinFlag: Int = 0,
            @get:JvmName("isFirst") var first: Boolean = false,
            var price: Int = 0,
            var type: Int = 0,
            var totalVolume: Int = 0,
            var closePrice: Int = 0
    ) {
        /** A market list row before its first ticker: precisions from the coin map. */
        constructor(symbol: String, name: String, newCoinFlag: Int, first: Boolean, price: Int, vol: Int) :
                this(symbol = symbol, name = name, newCoinFlag = newCoinFlag, first = first, price = price, totalVolume = vol)

        constructor(name: String, symbol: String, type: Int, open: Int, vol: Int) :
                this(name = name, symbol = symbol, type = type, price = open, totalVolume = vol)

        constructor(name: String, symbol: String, newcoinFlag: Int) : this(name = name, symbol = symbol, newCoinFlag = newcoinFlag)

        constructor(amount: String?, close: String?, high: String?, low: String?, rose: Double, open: String?, vol: String?,
                    name: String, symbol: String, newcoinFlag: Int, first: Boolean, price: Int, volume: Int) :
                this(amount ?: "", close ?: "", high ?: "", low ?: "", open ?: "", rose, vol ?: "", symbol, name,
                        newcoinFlag, first, price, 0, volume)

        /**
         * A row and a pushed tick of its pair are equal once they hold the same pair and values (the
         * lists find a row by the tick it took); flags and precisions stay the row's own.
         */
        override fun equals(other: Any?) = other is Tick && amount == other.amount && close == other.close && high == other.high &&
                low == other.low && open == other.open && rose == other.rose && vol == other.vol && symbol == other.symbol && name == other.name

        override fun hashCode() = java.util.Objects.hashCode(symbol)

        /** The price precision the row was made with. */
        val pricePrecision: Int get() = price

        /**
         * Takes the live values of a newer tick of the same symbol.
         */
        fun updateTick(tick: Tick) {
            amount = tick.amount
            close = tick.close
            high = tick.high
            low = tick.low
            open = tick.open
            rose = tick.rose
            vol = tick.vol
        }
    }
}
