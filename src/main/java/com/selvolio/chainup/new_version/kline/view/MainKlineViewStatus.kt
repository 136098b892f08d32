package com.selvolio.chainup.new_version.kline.view

/**
 * What the main chart draws over the candles; status is the value KLineUtil saves.
 */
enum class MainKlineViewStatus(val status: Int) {
    MA(0),
    BOLL(1),
    NONE(2)
}
