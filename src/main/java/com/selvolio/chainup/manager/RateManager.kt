package com.selvolio.chainup.manager

import android.widget.TextView
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.coin.RateBean
import com.selvolio.chainup.new_version.bean.CoinRateK
import com.selvolio.chainup.new_version.bean.CoinRateK_
import com.selvolio.chainup.new_version.utils.ObjectBox
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 汇率管理: the rates that RefreshRateService fetches, kept in ObjectBox per language, and the legal
 * currency values and rose texts computed from them
 */
object RateManager {

    private const val LANG_LOGO = "lang_logo"
    private const val LANG_COIN = "lang_coin"
    private const val COIN_PRECISION = "coin_precision"

    private val rateBox get() = ObjectBox.boxStore.boxFor(CoinRateK::class.java)

    fun saveData2DB(rate: RateBean?) {
        if (rate == null) return
        val rows = ArrayList<CoinRateK>()
        rate.rate.forEach { (lan, values) ->
            values.forEach { (key, value) -> rows.add(CoinRateK(0, key, value, lan)) }
        }
        rateBox.removeAll()
        rateBox.put(rows)
    }

    /** The language whose rates are used: the selected one, else the first one stored. */
    private fun rateLan(): String {
        val selected = LanguageUtil.getSelectLanguage()
        val stored = rateBox.query().equal(CoinRateK_.lan, selected).build().count()
        if (stored > 0) return selected
        return rateBox.query().build().findFirst()?.lan ?: selected
    }

    private fun getValue(key: String): String? {
        return rateBox.query().equal(CoinRateK_.lan, rateLan()).equal(CoinRateK_.key, key)
                .build().findFirst()?.value
    }

    /** 法币符号, e.g. "$" */
    fun getCurrencySign(): String = getValue(LANG_LOGO) ?: ""

    /** 法币名称, e.g. "USD" */
    fun getCurrencyLang(): String = getValue(LANG_COIN) ?: ""

    /** 法币精度 */
    fun getCurrencyPrecision(): String = getValue(COIN_PRECISION) ?: "2"

    /** 一个币的法币价格 */
    fun getRatesByCoinName(coinName: String): String = getValue(coinName.toUpperCase()) ?: "0"

    /**
     * 折合法币: "≈ " + sign + price x the rate of the coin, cut to the currency precision; with
     * onlyPrice the bare value without "≈ "; without withSign the value has no currency sign.
     */
    fun getCNYByCoinName(coinName: String?, price: String?, onlyPrice: Boolean = false, withSign: Boolean = true): String {
        val rate = getValue(coinName?.toUpperCase() ?: "")
        val value = try {
            BigDecimal(price).multiply(BigDecimal(rate ?: "0"))
        } catch (e: Exception) {
            BigDecimal.ZERO
        }.setScale(getCurrencyPrecision().toInt(), RoundingMode.DOWN).toPlainString()
        val text = (if (withSign) getCurrencySign() else "") + value
        return if (onlyPrice) text else "≈ $text"
    }

    fun getCNYByCoinMap(coinMap: CoinMapBean, price: String?): String {
        return getCNYByCoinName(coinMap.name.split("/").getOrNull(1) ?: coinMap.market, price)
    }

    /** 涨跌趋势: 1 rise, -1 fall, 0 flat */
    fun getRoseTrend(rose: String?): Int {
        return try {
            BigDecimal(rose).signum()
        } catch (e: Exception) {
            0
        }
    }

    fun getRoseTrend(rose: Double): Int = getRoseTrend(rose.toString())

    /** 涨跌幅: a ratio shown as a signed percentage with two decimals, e.g. 0.0123 -> "+1.23%" */
    fun getRoseText(rose: String?): String {
        val value = try {
            BigDecimal(rose).multiply(BigDecimal(100)).setScale(2, RoundingMode.DOWN)
        } catch (e: Exception) {
            BigDecimal.ZERO.setScale(2)
        }
        return (if (value.signum() > 0) "+" else "") + value.toPlainString() + "%"
    }

    fun getRoseText(rose: Double): String = getRoseText(rose.toString())

    fun getRoseText(textView: TextView?, rose: String?) {
        textView?.text = getRoseText(rose)
    }
}
