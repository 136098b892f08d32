package com.selvolio.chainup.new_version.kline.bean

import com.google.gson.annotations.SerializedName

/**
 * One candle as the K-line history and live frames carry it ("id" is the candle's start time in
 * seconds), plus the indicator values that DataManager.calculate fills in. An indicator whose
 * window is not yet full is NaN.
 */
class KLineBean {
    @SerializedName("id")
    var id: Long = 0
    @SerializedName("open")
    var openPrice: Float = 0f
    @SerializedName("close")
    var closePrice: Float = 0f
    @SerializedName("high")
    var highPrice: Float = 0f
    @SerializedName("low")
    var lowPrice: Float = 0f
    @SerializedName("vol")
    var volume: Float = 0f

    //主图 MA
    var ma5 = Float.NaN
    var ma10 = Float.NaN
    var ma30 = Float.NaN
    //主图 BOLL
    var up = Float.NaN
    var mb = Float.NaN
    var dn = Float.NaN
    //副图 MACD
    var dif = Float.NaN
    var dea = Float.NaN
    var macd = Float.NaN
    //副图 KDJ
    var k = Float.NaN
    var d = Float.NaN
    var j = Float.NaN
    //副图 RSI、WR
    var rsi = Float.NaN
    var wr = Float.NaN
}
