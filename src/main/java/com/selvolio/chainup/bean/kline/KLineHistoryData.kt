/*
 * Holds one K-line history candle as Gson maps it from JSON: open, high, low, close, amount, vol
 * and an id.
 */
package com.selvolio.chainup.bean.kline

import com.google.gson.annotations.SerializedName

/**
 * K线api 的历史数据
 */
data class KLineHistoryData(
    @SerializedName("amount")
    val amount: Double,
    @SerializedName("close")
    val close: Double,
    @SerializedName("high")
    val high: Double,
    @SerializedName("id")
    val id: Long,
    @SerializedName("low")
    val low: Double,
    @SerializedName("open")
    val open: Double,
    @SerializedName("vol")
    val vol: Double
) {
    /**
     * The backticks around open are literal characters in the printed text.
     */
    override fun toString(): String {
        return "KLineHistoryData(amount=$amount, close=$close, high=$high, id=$id, low=$low, `open`=$open, vol=$vol)"
    }
}
