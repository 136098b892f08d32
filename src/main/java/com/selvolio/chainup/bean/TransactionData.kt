package com.selvolio.chainup.bean

import com.google.gson.JsonArray

/**
 * A depth frame of the market socket (market_<symbol>_depth_step<n>): asks and buys as
 * [price, volume] pairs.
 */
data class TransactionData(
        var channel: String = "",
        var ts: Long = 0,
        var tick: Tick = Tick()
) {
    data class Tick(
            var asks: ArrayList<JsonArray> = arrayListOf(),
            var buys: ArrayList<JsonArray> = arrayListOf()
    )
}
