/*
 * Unit tests for the K-line helpers. A 20-candle rising series, parsed with Gson, goes through
 * DataManager.calculate, and the MA, BOLL, MACD, KDJ, RSI and WR fields are checked against values
 * worked out by hand. A second test checks that KLineChartAdapter's footer data replaces earlier
 * data and that a tick can be added and then changed in place.
 */
package com.selvolio.chainup.new_version.kline.data

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataManagerTest {

    //收盘价 10..29，最高 = 收盘 + 1，最低 = 收盘 - 1，读法同历史K线回包
    private fun series(): ArrayList<KLineBean> {
        // Candles are 60 seconds apart; for example, index 19 has close 29, high 30 and low 28.
        val json = (0 until 20).joinToString(",", "[", "]") {
            """{"id":${1545000000 + it * 60},"open":"${10 + it}","close":"${10 + it}","high":"${11 + it}","low":"${9 + it}","vol":"5"}"""
        }
        return GsonBuilder().create().fromJson(json, object : TypeToken<ArrayList<KLineBean>>() {}.type)
    }

    @Test
    fun indicatorsOverARisingSeries() {
        val list = series()
        DataManager.calculate(list)

        // MA5 is NaN until five closes exist; closes 10 to 14 at index 4 average 12, and closes 20
        // to 29 give an MA10 of 24.5.
        assertTrue(list[3].ma5.isNaN())
        assertEquals(12f, list[4].ma5, 1e-4f)
        assertEquals(24.5f, list[19].ma10, 1e-4f)
        assertTrue(list[19].ma30.isNaN())

        // BOLL(20): 中轨 19.5，标准差 sqrt(33.25)
        assertEquals(19.5f, list[19].mb, 1e-4f)
        // The variance is the population one over 20 closes, 10 to 29: (20² − 1) / 12 = 33.25.
        assertEquals(19.5f + 2 * Math.sqrt(33.25).toFloat(), list[19].up, 1e-3f)
        assertEquals(19.5f - 2 * Math.sqrt(33.25).toFloat(), list[19].dn, 1e-3f)

        // MACD: EMA12 = 10 + 2/13, EMA26 = 10 + 2/27, DEA = DIF * 2/10
        val dif = 2.0 / 13 - 2.0 / 27
        // At the first candle both EMAs equal the close, so DIF, DEA and MACD are 0; the next EMAs
        // move by 2/13 and 2/27 of the rise of 1.
        assertEquals(0f, list[0].macd, 1e-6f)
        assertEquals(dif.toFloat(), list[1].dif, 1e-5f)
        assertEquals((dif * 0.2).toFloat(), list[1].dea, 1e-5f)
        assertEquals((2 * (dif - dif * 0.2)).toFloat(), list[1].macd, 1e-5f)

        // KDJ: RSV 50 then (11 - 9) / (12 - 9) * 100
        assertEquals(50f, list[0].k, 1e-4f)
        // Candle 1 has RSV (11 − 9) / (12 − 9) × 100 = 66.7; K keeps two thirds of the previous
        // 50, and D does the same with K.
        val k = (2 * 50 + 200.0 / 3) / 3
        val d = (2 * 50 + k) / 3
        assertEquals(k.toFloat(), list[1].k, 1e-3f)
        assertEquals(d.toFloat(), list[1].d, 1e-3f)
        assertEquals((3 * k - 2 * d).toFloat(), list[1].j, 1e-3f)

        // 只涨不跌：RSI 100；收盘离14根最高差1，区间 15
        assertTrue(list[13].rsi.isNaN())
        assertEquals(100f, list[14].rsi, 1e-4f)
        assertTrue(list[12].wr.isNaN())
        // At index 19 the window holds indices 6 to 19: the high is 30 and the low is 15, so WR is
        // (30 − 29) / 15 × 100.
        assertEquals(100f / 15, list[19].wr, 1e-4f)
    }

    @Test
    fun adapterMirrorsTheCallersListAcrossHistoryAndTicks() {
        val adapter = KLineChartAdapter()
        adapter.addFooterData(series())
        val history = series().subList(0, 3)
        adapter.addFooterData(history)
        // A count of 3 after two footer loads shows the second load replaced the first 20 rows.
        assertEquals(3, adapter.getCount())
        val tick = KLineBean().apply { id = history.last().id + 60; closePrice = 99f }
        adapter.addItem(tick)
        adapter.changeItem(3, KLineBean().apply { id = tick.id; closePrice = 100f })
        assertEquals(4, adapter.getCount())
        // changeItem on index 3 replaced the tick added before it, so the count stays 4 and the
        // close price is 100.
        assertEquals(100f, adapter.getItem(3).closePrice, 0f)
    }
}
