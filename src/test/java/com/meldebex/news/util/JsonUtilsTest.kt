/*
 * Checks JsonUtils and DateUtils under Robolectric: a ticker frame parsed into a quote, a JSON
 * array parsed into CoinMapBean objects, and epoch milliseconds formatted as text.
 */
package com.meldebex.news.util

import com.selvolio.chainup.bean.coin.CoinMapBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class JsonUtilsTest {

    @Test
    fun socketTickerFrameIsReadIntoQuotes() {
        val quote = JsonUtils.convert2Quote("""{"channel":"market_btcusdt_ticker","ts":1545000000000,"status":"ok",
            "tick":{"amount":"12.5","close":"6400.1","high":"6500","low":"6300","open":"6350","rose":0.0079,"vol":"1024"}}""")
        assertEquals("market_btcusdt_ticker", quote.channel)
        assertEquals(1545000000000L, quote.ts)
        assertEquals("6400.1", quote.tick.close)
        // rose is compared as a double with a small tolerance, while the price fields are compared
        // as strings.
        assertEquals(0.0079, quote.tick.rose, 1e-9)
        assertEquals("1024", quote.tick.vol)
    }

    @Test
    fun listParsingKeepsWhatWasReadAndEmptyGivesNothing() {
        val list = JsonUtils.jsonToList("""[{"symbol":"btcusdt","price":2},{"symbol":"ethusdt","price":4}]""", CoinMapBean::class.java)
        assertEquals(listOf("btcusdt", "ethusdt"), list.map { it.symbol })
        assertEquals(4, list[1].price)
        // Both empty input and a truncated array must give an empty list rather than an exception.
        assertTrue(JsonUtils.jsonToList("", CoinMapBean::class.java).isEmpty())
        assertTrue(JsonUtils.jsonToList("[{\"symbol\":", CoinMapBean::class.java).isEmpty())
    }

    @Test
    fun datesAreFormattedFromEpochMilliseconds() {
        // Sets the JVM-wide default zone so the expected strings hold on any host; it stays set
        // for later code in the same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        assertEquals("2018-12-16 22:40:00", DateUtils.longToString("yyyy-MM-dd HH:mm:ss", 1545000000000L))
        assertEquals("12-16 22:40", DateUtils.timestampToString("MM-dd HH:mm", 1545000000000L))
    }
}
