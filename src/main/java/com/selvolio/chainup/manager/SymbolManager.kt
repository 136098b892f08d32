/*
 * Persists the trade and asset screens' small settings in the MMKV store named "symbol". Each
 * value is read back on demand, with a default per key. One lazily made instance owns the store
 * handle. The tradeSymbol and assetState properties forward to their getters under JvmName names
 * for Java callers. Fund coins are kept as the Gson JSON of the last AccountInfo and are looked up
 * by coin name.
 */
package com.selvolio.chainup.manager

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.bean.fund.FundCoinInfoBean

/**
 * 交易对与资产的本地状态: the trade symbol chosen, the small-assets switch, the fund coins of the
 * last account fetch and the build whose update was dismissed
 */
class SymbolManager private constructor() {

    private val mmkv: MMKV = MMKV.mmkvWithID(SYMBOL)

    /** 交易区名称 */
    val marketNames: ArrayList<String>
        get() = PublicInfoManager.getSortedMarkets()

    fun saveTradeSymbol(symbol: String?, type: Int = 0) {
        // A null symbol is saved as an empty string, so getTradeSymbol cannot tell "cleared" from
        // "never set".
        mmkv.encode(TRADE_SYMBOL, symbol ?: "")
        mmkv.encode(TRADE_TYPE, type)
    }

    fun getTradeSymbol(): String = mmkv.decodeString(TRADE_SYMBOL, "")

    val tradeSymbol: String
        @JvmName("tradeSymbol") get() = getTradeSymbol()

    fun saveAssetState(isLittleAssetsShow: Boolean) {
        mmkv.encode(ASSET_STATE, isLittleAssetsShow)
    }

    fun getAssetState(): Boolean = mmkv.decodeBool(ASSET_STATE, true)

    val assetState: Boolean
        @JvmName("assetState") get() = getAssetState()

    fun saveFundCoins(info: AccountInfo?) {
        mmkv.encode(FUND_COINS, Gson().toJson(info ?: AccountInfo()))
    }

    fun getFundCoinByName(coinName: String): FundCoinInfoBean {
        val info = Gson().fromJson(mmkv.decodeString(FUND_COINS, "{}"), AccountInfo::class.java)
        // A coin missing from allCoinMap gets a new FundCoinInfoBean with that name and sort 0
        // instead of null.
        return info.allCoinMap[coinName] ?: FundCoinInfoBean(coinName = coinName, sort = 0)
    }

    fun saveForceUpdate(build: Int) {
        mmkv.encode(FORCE_UPDATE, build)
    }

    fun getForceUpdate(): Int = mmkv.decodeInt(FORCE_UPDATE, 0)

    companion object {
        private const val SYMBOL = "symbol"
        private const val TRADE_SYMBOL = "trade_symbol"
        private const val TRADE_TYPE = "trade_type"
        private const val ASSET_STATE = "asset_state"
        private const val FUND_COINS = "fund_coins"
        private const val FORCE_UPDATE = "force_update"

        private var instance: SymbolManager? = null

        // Not synchronized: two threads racing on the first call can each build an instance, both
        // over the same MMKV id.
        @JvmStatic
        fun getInstance(): SymbolManager = instance ?: SymbolManager().also { instance = it }
    }
}
