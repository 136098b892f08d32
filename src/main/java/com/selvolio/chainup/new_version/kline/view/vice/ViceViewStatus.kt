package com.selvolio.chainup.new_version.kline.view.vice

/**
 * What the vice chart draws; status is the value KLineUtil saves and, for all but NONE, the index
 * KLineChartView.setChildDraw takes.
 */
enum class ViceViewStatus(val status: Int) {
    MACD(0),
    KDJ(1),
    RSI(2),
    WR(3),
    NONE(4)
}
