/*
 * Fills the indicator fields of every KLineBean in place from its high, low and close prices,
 * walking from the oldest candle to the newest. calculate runs one pass per indicator. Each pass
 * reads only prices and writes only its own fields, so their order does not matter. Windowed
 * values (MA, BOLL, RSI, WR) stay NaN until enough candles exist, while MACD and KDJ have a value
 * from the first candle.
 */
package com.selvolio.chainup.new_version.kline.data

import com.selvolio.chainup.new_version.kline.bean.KLineBean

/**
 * Computes every indicator the chart can show over the whole list, oldest candle first:
 * MA5/MA10/MA30, BOLL(20, 2), MACD(12, 26, 9), KDJ(9, 3, 3), RSI(14) and WR(14).
 */
object DataManager {

    /**
     * Recomputes the whole list, so it has to run again after candles are added or replaced.
     */
    fun calculate(list: List<KLineBean>) {
        calculateMA(list)
        calculateBOLL(list)
        calculateMACD(list)
        calculateKDJ(list)
        calculateRSI(list)
        calculateWR(list)
    }

    //最近n根收盘价的平均，不足n根为NaN
    private fun average(list: List<KLineBean>, end: Int, n: Int): Double {
        // end + 1 is the number of candles up to end. For example, end = 3 gives 4 candles, so a
        // 5-candle average is NaN.
        if (end + 1 < n) return Double.NaN
        var sum = 0.0
        for (i in end - n + 1..end) sum += list[i].closePrice
        return sum / n
    }

    private fun calculateMA(list: List<KLineBean>) {
        for (i in list.indices) {
            list[i].ma5 = average(list, i, 5).toFloat()
            list[i].ma10 = average(list, i, 10).toFloat()
            list[i].ma30 = average(list, i, 30).toFloat()
        }
    }

    //中轨为20日均线，上下轨为中轨加减两倍标准差
    private fun calculateBOLL(list: List<KLineBean>) {
        val n = 20
        for (i in list.indices) {
            val mb = average(list, i, n)
            var sd = Double.NaN
            if (!mb.isNaN()) {
                var sum = 0.0
                for (p in i - n + 1..i) sum += (list[p].closePrice - mb) * (list[p].closePrice - mb)
                // Population standard deviation, divided by n rather than n - 1. A NaN middle band
                // makes up and dn NaN as well.
                sd = Math.sqrt(sum / n)
            }
            list[i].mb = mb.toFloat()
            list[i].up = (mb + 2 * sd).toFloat()
            list[i].dn = (mb - 2 * sd).toFloat()
        }
    }

    //EMA从第一根收盘价开始；MACD柱 = 2 * (DIF - DEA)
    private fun calculateMACD(list: List<KLineBean>) {
        var ema12 = 0.0
        var ema26 = 0.0
        var dea = 0.0
        for (i in list.indices) {
            val close = list[i].closePrice.toDouble()
            if (i == 0) {
                ema12 = close
                ema26 = close
            } else {
                // Smoothing factor is 2 / (N + 1) with N = 12 and 26. Seeding both EMAs with the
                // first close makes dif start at 0.
                ema12 += (close - ema12) * 2 / 13
                ema26 += (close - ema26) * 2 / 27
            }
            val dif = ema12 - ema26
            dea = if (i == 0) dif else dea + (dif - dea) * 2 / 10
            list[i].dif = dif.toFloat()
            list[i].dea = dea.toFloat()
            list[i].macd = (2 * (dif - dea)).toFloat()
        }
    }

    //RSV取最近9根(开头不足9根取已有的)；K、D从50开始平滑
    private fun calculateKDJ(list: List<KLineBean>) {
        var k = 50.0
        var d = 50.0
        for (i in list.indices) {
            var high = list[i].highPrice
            var low = list[i].lowPrice
            for (p in Math.max(0, i - 8)..i) {
                high = Math.max(high, list[p].highPrice)
                low = Math.min(low, list[p].lowPrice)
            }
            // A flat range gives rsv 50 instead of dividing by zero. Example: k = 50 and rsv = 80
            // give k = 60, d = 53.33 and j = 73.33.
            val rsv = if (high == low) 50.0 else (list[i].closePrice - low) * 100.0 / (high - low)
            k = (2 * k + rsv) / 3
            d = (2 * d + k) / 3
            list[i].k = k.toFloat()
            list[i].d = d.toFloat()
            list[i].j = (3 * k - 2 * d).toFloat()
        }
    }

    //Wilder平滑：首个值为前14次涨跌的平均
    private fun calculateRSI(list: List<KLineBean>) {
        val n = 14
        var gain = 0.0
        var loss = 0.0
        for (i in list.indices) {
            if (i > 0) {
                val change = (list[i].closePrice - list[i - 1].closePrice).toDouble()
                val g = Math.max(change, 0.0)
                val l = Math.max(-change, 0.0)
                // Changes 1 to 14 each add a fourteenth, so at i = 14 gain and loss are plain
                // averages. After that, each new change weighs 1/14.
                if (i <= n) {
                    gain += g / n
                    loss += l / n
                } else {
                    gain = (gain * (n - 1) + g) / n
                    loss = (loss * (n - 1) + l) / n
                }
            }
            list[i].rsi = when {
                i < n -> Float.NaN
                // With no price movement at all, RSI is 50; gains alone give 100.
                gain + loss == 0.0 -> 50f
                else -> (gain * 100 / (gain + loss)).toFloat()
            }
        }
    }

    //WR = (14日最高 - 收盘) / (14日最高 - 14日最低) * 100
    private fun calculateWR(list: List<KLineBean>) {
        val n = 14
        for (i in list.indices) {
            if (i + 1 < n) {
                list[i].wr = Float.NaN
                continue
            }
            var high = list[i].highPrice
            var low = list[i].lowPrice
            for (p in i - n + 1..i) {
                high = Math.max(high, list[p].highPrice)
                low = Math.min(low, list[p].lowPrice)
            }
            // A flat 14-candle range gives 0 instead of dividing by zero. A close at the window
            // high gives 0, and a close at the low gives 100.
            list[i].wr = if (high == low) 0f else (high - list[i].closePrice) * 100f / (high - low)
        }
    }
}
