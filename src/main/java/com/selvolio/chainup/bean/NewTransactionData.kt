/*
 * Models a deals frame: its channel and timestamp, and a tick that holds the list of deals.
 */
package com.selvolio.chainup.bean

/**
 * A deals frame of the market socket (market_<symbol>_trade_ticker).
 */
data class NewTransactionData(
        var channel: String = "",
        var ts: Long = 0,
        var tick: Tick = Tick()
) {
    data class Tick(
            var id: Long = 0,
            var ts: Long = 0,
            var data: ArrayList<NewTransactionDetail> = arrayListOf()
    )

    /**
     * One deal; price, vol and amount stay strings, as they are sent.
     */
    data class NewTransactionDetail(
            var id: Long = 0,
            var side: String = "",
            var price: String = "0",
            var vol: String = "0",
            var amount: String = "0",
            var ts: Long = 0,
            var ds: String = ""
    )
}
