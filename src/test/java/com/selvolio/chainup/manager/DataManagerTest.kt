/*
 * Exercises the local coin store without any network. Pairs and coins are written with
 * setCoinMaps2DB and setCoins2DB, then read back by market, by symbol, in sort order and with
 * their fallbacks. A second write of pairs replaces the whole set rather than merging into it, so
 * the earlier ethbtc pair is gone before the fallback lookup is checked.
 */
package com.selvolio.chainup.manager

import com.selvolio.chainup.bean.coin.CoinBean
import com.selvolio.chainup.bean.coin.CoinMapBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataManagerTest {

    /**
     * Derives the symbol from the name by dropping the slash and lower-casing, so ETH/USDT becomes
     * ethusdt. Price and volume precision are fixed at 2 and 4.
     */
    private fun pair(name: String, sort: Int) =
            CoinMapBean(symbol = name.replace("/", "").toLowerCase(), name = name, sort = sort, price = 2, volume = 4)

    @Test
    fun coinMapsAreStoredByMarketAndReplacedWhole() {
        DataManager.setCoinMaps2DB(hashMapOf(
                "USDT" to hashMapOf("ETH/USDT" to pair("ETH/USDT", 2), "BTC/USDT" to pair("BTC/USDT", 1)),
                "BTC" to hashMapOf("ETH/BTC" to pair("ETH/BTC", 3))))
        // The market's pairs come back ordered by sort: BTC/USDT with sort 1 comes before ETH/USDT
        // with sort 2.
        assertEquals(listOf("btcusdt", "ethusdt"), DataManager.getCoinMapByMarket("USDT").map { it.symbol })
        val eth = DataManager.getCoinMapBySymbol("ethbtc")
        // Coin name and market are the two halves of the stored name ETH/BTC.
        assertEquals("ETH" to "BTC", eth.coinName to eth.market)
        // a coin is looked up in the BTC market first, then USDT, then ETH
        assertEquals("ethbtc", DataManager.isExistMarket("ETH"))
        assertEquals("btcusdt", DataManager.isExistMarket("BTC"))
        // No market holds LTC, so the lookup finds no pair.
        assertEquals("", DataManager.isExistMarket("LTC"))

        DataManager.setCoinMaps2DB(hashMapOf("USDT" to hashMapOf("ETH/USDT" to pair("ETH/USDT", 2))))
        // Only the pair from the second write is left.
        assertEquals(listOf("ethusdt"), DataManager.getCoinMaps().map { it.symbol })
        // an unknown symbol falls back to the BTC/USDT pair
        assertEquals("BTC/USDT", DataManager.getCoinMapBySymbol("ethbtc").name)
    }

    @Test
    fun coinsKeepPrecisionAndOtcFlag() {
        DataManager.setCoins2DB(hashMapOf(
                "BTC" to CoinBean(name = "BTC", showPrecision = 6, otcOpen = 1, sort = 1),
                "ETH" to CoinBean(name = "ETH", showPrecision = 4, otcOpen = 0, sort = 2)))
        assertEquals(listOf("BTC", "ETH"), DataManager.getCoinsFromDB().map { it.name })
        assertEquals(4, DataManager.getCoinShowPrecision("ETH"))
        // LTC was never stored, so its precision falls back to 2.
        assertEquals(2, DataManager.getCoinShowPrecision("LTC"))
        // ETH has otcOpen 0 and is left out of the OTC markets.
        assertEquals(listOf("BTC"), DataManager.getMarkets4OTC())
    }
}
