/*
 * Stores trading pairs (CoinMapBean) and coins (CoinBean) in two ObjectBox tables and answers
 * lookups on them. Each setter wipes its table before writing, so a new set replaces the old one
 * instead of merging with it. Pair rows get coinName and market split from their name, so they can
 * be queried by trading area and by coin. Readers return new lists sorted by the sort field. When
 * no row matches, some readers fall back to a default: a built-in btcusdt pair, a precision of 2,
 * or an empty symbol.
 */
package com.selvolio.chainup.manager

import android.util.Log
import com.selvolio.chainup.bean.coin.CoinBean
import com.selvolio.chainup.bean.coin.CoinBean_
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.coin.CoinMapBean_
import com.selvolio.chainup.new_version.utils.ObjectBox
import io.objectbox.Box

/**
 * 数据管理类(保存币对关系及币种到本地数据库)
 */
class DataManager {

    companion object {

        val TAG = DataManager::class.java.simpleName

        val coinMapBox: Box<CoinMapBean> = ObjectBox.boxStore.boxFor(CoinMapBean::class.java)

        fun setCoinMaps2DB(data: HashMap<String, HashMap<String, CoinMapBean>>) {
            clearCoinMaps()
            data.values.forEach {
                it.forEach { map ->
                    val marketList = map.value.name?.split("/")
                    map.value?.coinName = marketList?.get(0)
                    map.value?.market = marketList?.get(1)
                    coinMapBox.put(map.value)
                }
            }
        }

        fun getCoinMaps(): ArrayList<CoinMapBean> {
            return ArrayList(coinMapBox.all.sortedBy { it.sort })
        }

        /**
         * The result is never null. When no row has this symbol, a fixed BTC/USDT pair is built in
         * memory and returned without being saved.
         */
        fun getCoinMapBySymbol(symbol: String): CoinMapBean {
            var coinMap = coinMapBox.query()
                .equal(CoinMapBean_.symbol, symbol) //匹配where symbol = symbol
                .build().findFirst()
            if (null == coinMap) {
                //补充默认的btcusdt
                coinMap = CoinMapBean(0L, "USDT", "BTC", 4, 0.0001, "btcusdt", "0.0001,0.01,1",
                    0.0001, 4, "BTC/USDT", 0.0001, 0.0001, false, false, 1, 0, 1)
            }
            return coinMap
        }

        /**
         * 根据不同的交易区,显示不同的交易对
         */
        fun getCoinMapByMarket(market: String): ArrayList<CoinMapBean> {
            // The result is ordered by sort inside the database query, not sorted afterwards.
            return ArrayList(coinMapBox.query().equal(CoinMapBean_.market, market) //匹配where market = market
                .order(CoinMapBean_.sort)
                .build().find())
        }

        fun clearCoinMaps() {
            coinMapBox.query().build().remove()
        }

        //表明某币种是否在某个交易区存在
        private fun judgeCoinInMarket(coinName: String, market: String): CoinMapBean? {
            return coinMapBox.query()
                .equal(CoinMapBean_.market, market)
                .equal(CoinMapBean_.coinName, coinName)
                .build().findFirst()
        }

        //某币种存在于那个交易区(优先级为: BTC - USDT - ETH - 其他交易区)
        //返回该交易对的symbol
        fun isExistMarket(coinName: String): String {
            // USDT returns btcusdt at once, without any query.
            if (coinName == "USDT") return "btcusdt"
            // Trading areas are tried in the order BTC, USDT, ETH, and each later area is queried
            // only when every earlier one found nothing. The first match returns its symbol.
            var _coin = judgeCoinInMarket(coinName, "BTC")
            if (null == _coin) {
                _coin = judgeCoinInMarket(coinName, "USDT")
            } else {
                Log.d(TAG, "=======XXX:${_coin.toString()}=====")
                return _coin.symbol ?: ""
            }
            if (null == _coin) {
                _coin = judgeCoinInMarket(coinName, "ETH")
            } else {
                return _coin.symbol ?: ""
            }

            if (null == _coin) {
                // The remaining areas are tried in PublicInfoManager.sortedMarkets order, skipping
                // the three already checked.
                PublicInfoManager.sortedMarkets.forEach {
                    if (it != "BTC" && it != "USDT" && it != "ETH") {
                        judgeCoinInMarket(coinName, it)?.run {
                            return this.symbol ?: ""
                        }
                    }
                }
            } else {
                return _coin.symbol ?: ""
            }

            // An empty string means no trading area holds this coin.
            return ""
        }

        val coinBox: Box<CoinBean> = ObjectBox.boxStore.boxFor(CoinBean::class.java)

        /**
         * The map keys are ignored, and only the values are stored after the table is cleared.
         */
        fun setCoins2DB(data: HashMap<String, CoinBean>) {
            clearCoins()
            data.forEach {
                coinBox.put(it.value)
            }
        }

        fun getCoinsFromDB(): ArrayList<CoinBean> {
            return ArrayList(coinBox.all.sortedBy { it.sort })
        }

        fun clearCoins() {
            coinBox.query().build().remove()
        }

        fun getCoinByName(coinName: String): CoinBean? {
            return coinBox.query().equal(CoinBean_.name, coinName) //匹配where name = coinName
                .build().findFirst()
        }

        /**
         * 获取币种展示精度
         */
        fun getCoinShowPrecision(coinName: String): Int {
            // Falls back to a precision of 2 when no coin row has this name.
            return getCoinByName(coinName)?.showPrecision ?: 2
        }

        fun getMarkets4OTC(): ArrayList<String> {
            val arr = arrayListOf<String>()
            // Selects coins whose otcOpen equals 1 and keeps only their names.
            coinBox.query().equal(CoinBean_.otcOpen, 1).build().find().forEach {
                arr.add(it.name)
            }
            return arr
        }

        fun getCoins4OTC(): ArrayList<CoinBean> {
            return ArrayList(coinBox.query().equal(CoinBean_.otcOpen, 1).build().find())
        }

    }

}
