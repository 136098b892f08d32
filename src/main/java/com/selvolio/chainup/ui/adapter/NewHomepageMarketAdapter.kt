/*
 * Binds a ranked list of trading pairs with rank, pair, volume, close, converted price and change
 * badge. The top three ranks use the main colour. Each bind also registers an observer on
 * PublicInfoManager.liveData4Color, tied to the hosting activity's lifecycle, so that badges are
 * repainted when the colour scheme changes. A map keeps at most one such observer per view holder.
 */
package com.selvolio.chainup.ui.adapter

import android.arch.lifecycle.Observer
import android.text.TextUtils
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.BigDecimalUtils

open class NewHomepageMarketAdapter(data: ArrayList<HomepageTradeBean>) :
    BaseQuickAdapter<HomepageTradeBean, BaseViewHolder>(R.layout.item_homepage_rank, data) {
    /**
     * Keyed by holder so that rebinding a recycled holder can find and detach the observer its
     * previous row registered.
     */
    private val roseObservers = HashMap<BaseViewHolder, Observer<Int?>>()

    override fun convert(helper: BaseViewHolder?, tick: HomepageTradeBean?) {
        // Null ticks or empty names skip the whole bind, including observer registration.
        if (tick == null) {
            return
        }
        val name = tick.name
        if (TextUtils.isEmpty(name)) {
            return
        }
        // Rank is position plus one, so positions 0 to 2 show ranks 1 to 3 in the main colour.
        helper?.setText(R.id.tv_ranking, (helper.adapterPosition + 1).toString())
        if (helper?.adapterPosition == 0 || helper?.adapterPosition == 1 || helper?.adapterPosition == 2) {
            helper?.getView<TextView>(R.id.tv_ranking)?.setTextColor(ColorUtil.getMainColorType())
        } else {
            helper?.getView<TextView>(R.id.tv_ranking)?.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
        }
        // Without a "/" in the name, only the rank is shown.
        if (!name!!.contains("/")) {
            return
        }
        val arrStr = name?.split("/".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        helper?.setText(com.chainup.exchange.kk.R.id.tv_coin_name, arrStr!![0])
        helper?.setText(R.id.tv_market_name, "/" + arrStr!![1])
        if (TextUtils.isEmpty(tick.vol)) {
            // With no volume, "--" follows the label with no space, unlike the formatted branch.
            helper?.setText(com.chainup.exchange.kk.R.id.tv_volume, mContext.getString(R.string.common_text_dayVolume) + "--")
        } else {
            helper?.setText(com.chainup.exchange.kk.R.id.tv_volume, mContext.getString(R.string.common_text_dayVolume) + " " + BigDecimalUtils.formatNumber(tick.vol))
        }

        if (TextUtils.isEmpty(tick.close)) {
            helper?.setText(com.chainup.exchange.kk.R.id.tv_close_price, "--")
        } else {
            helper?.setText(com.chainup.exchange.kk.R.id.tv_close_price, BigDecimalUtils.showSNormal(tick.close))
        }
        // The converted price is set even when close is empty, with the empty value passed to
        // RateManager.
        var s = RateManager.getCNYByCoinName(arrStr!![1], tick?.close)
        helper?.setText(R.id.tv_close_price_rmb, s)

        val rose = tick.rose.toString()
        RateManager.getRoseText(helper?.getView<SuperTextView>(com.chainup.exchange.kk.R.id.tv_rose), rose)
        helper?.getView<SuperTextView>(com.chainup.exchange.kk.R.id.tv_rose)?.setSolid(ColorUtil.getMainColorType(RateManager.getRoseTrend(rose) >= 0))
        // The cast requires the context to be a NewMainActivity. The badge is recoloured whenever
        // the colour scheme changes, using the trend of the row this holder last showed.
        val roseObserver = object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                helper?.getView<SuperTextView>(com.chainup.exchange.kk.R.id.tv_rose)?.setSolid(ColorUtil.getMainColorType(RateManager.getRoseTrend(rose) >= 0))
            }
        }
        // put returns the observer this holder held before, which is removed so that only the
        // newest row's trend repaints the badge.
        helper?.let { holder ->
            roseObservers.put(holder, roseObserver)?.let { old -> PublicInfoManager.liveData4Color.removeObserver(old) }
        }
        // With the activity as lifecycle owner, LiveData delivers changes only while it is started
        // and drops the observer when it is destroyed.
        PublicInfoManager.liveData4Color.observe(mContext as NewMainActivity, roseObserver)
    }

}
