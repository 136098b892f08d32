/*
 * Binds market ticks into grouped rows, showing each row's pair, 24h volume, closing price,
 * converted price and change badge. A zone header appears on the first row and on each row whose
 * type differs from the previous row's, so the list is expected to arrive ordered by zone. Setting
 * colorRiseType rebinds every row so the change badges take the new colour scheme.
 */
package com.selvolio.chainup.ui.adapter

import android.text.TextUtils
import android.util.Log
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.DecimalUtil
import com.selvolio.chainup.util.BigDecimalUtils

class MarketDetailAdapter(data: ArrayList<QuotesData.Tick>) :
    BaseQuickAdapter<QuotesData.Tick, BaseViewHolder>(
        R.layout.item_market_detail_new,
        data
    ) {
    /**
     * Refers to the same list passed to the base constructor, and the header check reads the
     * previous row from it; the JVM name keeps its getter from clashing with the inherited
     * getData().
     */
    @get:JvmName("getData_2")
    var data: ArrayList<QuotesData.Tick> = data
    val TAG = MarketDetailAdapter::class.java.simpleName
    /**
     * notifyDataSetChanged rebinds all rows, because convert reads this value when colouring each
     * change badge.
     */
    var colorRiseType = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder?, tick: QuotesData.Tick?) {
        // 交易分区 0，main:主板，1：innov:创新板，2：observe:观察板
        Log.d(TAG, "======Tick======" + tick?.toString())
        val name = tick?.name
        // A null or empty name binds nothing, so the holder keeps whatever it showed before.
        if (TextUtils.isEmpty(name)) {
            return
        }
        var mainArea = mContext.getString(R.string.transaction_text_mainZone)
        var innov = mContext.getString(R.string.market_text_innovationZone)
        var observe = mContext.getString(R.string.market_text_observeZone)
        // Row 0 always shows the header; types 0, 1 and 2 map to the main, innovation and observe
        // labels, and any other type leaves the title text unchanged.
        if (helper != null && helper.adapterPosition == 0) {
            helper?.setGone(R.id.ll_main_area, true)
            when (tick?.type) {
                0 -> helper.setText(R.id.ll_title_content, mainArea)
                1 -> helper.setText(R.id.ll_title_content, innov)
                2 -> helper.setText(R.id.ll_title_content, observe)
            }
        } else {
            // Compares with the row above: for types [0, 0, 1], row 1 hides its header and row 2
            // shows the innovation label.
            val type = data?.get(helper!!.adapterPosition - 1)?.type
            if (tick?.type == type) {
                helper!!.setGone(R.id.ll_main_area, false)
            } else {
                helper!!.setGone(R.id.ll_main_area, true)
                when (tick?.type) {
                    0 -> helper.setText(R.id.ll_title_content, mainArea)
                    1 -> helper.setText(R.id.ll_title_content, innov)
                    2 -> helper.setText(R.id.ll_title_content, observe)
                }
            }
        }
        // Names without a "/" still get their header, but the remaining fields are not set.
        if (!name!!.contains("/")) {
            return
        }
        // For "BTC/USDT" this gives ["BTC", "USDT"], which show as "BTC" and "/USDT"; trailing
        // empty pieces are dropped.
        val arrStr =
            name?.split("/".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        helper?.setText(com.chainup.exchange.kk.R.id.tv_coin_name, arrStr!![0])
        helper?.setText(R.id.tv_market_name, "/" + arrStr!![1])
        if (TextUtils.isEmpty(tick.vol)) {
            helper?.setText(
                com.chainup.exchange.kk.R.id.tv_volume,
                mContext.getString(R.string.common_text_dayVolume) + " --"
            )
        } else {
            helper?.setText(
                com.chainup.exchange.kk.R.id.tv_volume,
                mContext.getString(R.string.common_text_dayVolume) + " " + BigDecimalUtils.formatNumber(
                    tick.vol
                )
            )
        }

        // An empty close shows "--" and hides the converted price; otherwise the price is cut to
        // pricePrecision and converted using the quote currency.
        if (TextUtils.isEmpty(tick.close)) {
            helper?.setText(com.chainup.exchange.kk.R.id.tv_close_price, "--")
            helper?.setGone(R.id.tv_close_price_rmb, false)
        } else {
            helper?.setText(
                com.chainup.exchange.kk.R.id.tv_close_price,
                DecimalUtil.cutValueByPrecision(tick.close, tick.pricePrecision)
            )
            helper?.setGone(R.id.tv_close_price_rmb, true)
            val s = RateManager.getCNYByCoinName(arrStr!![1], tick.close)
            helper?.setText(R.id.tv_close_price_rmb, s)
        }

        // RateManager fills the badge text from rose, and the fill colour depends on colorRiseType
        // and whether the trend is zero or above.
        val rose = tick.rose.toString()
        RateManager.getRoseText(helper!!.getView<TextView>(com.chainup.exchange.kk.R.id.tv_rose), rose)
        helper?.getView<SuperTextView>(com.chainup.exchange.kk.R.id.tv_rose)?.setSolid(
            ColorUtil.getMainColorType(
                colorRiseType,
                RateManager.getRoseTrend(rose) >= 0
            )
        )
    }
}
