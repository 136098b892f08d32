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
            var first: Boolean = false,
            var price: Int = 0,
            var type: Int = 0,
            var totalVolume: Int = 0,
            var closePrice: Int = 0
    ) {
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
