/*
 * Binds a user's watched trading pairs into rows of a list, one CustomCheckBoxView per row showing
 * name, last price and signed percentage change. The change text and its colour come from the
 * item's rose value. Each bind also registers a permanent observer on
 * PublicInfoManager.liveData4Color so the colour is recomputed when that value changes.
 * colorObservers keeps at most one observer per row view, so the previous one is removed before a
 * recycled view gets a new one.
 */
package com.selvolio.chainup.new_version.adapter

import android.arch.lifecycle.Observer
import android.text.TextUtils
import android.util.Log

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.view.CustomCheckBoxView
import com.selvolio.chainup.util.BigDecimalUtils

import java.math.BigDecimal

class NewLikesAdapter(data: ArrayList<HomepageTradeBean>) : BaseQuickAdapter<HomepageTradeBean, BaseViewHolder>(R.layout.item_like_adapter, data) {

    /**
     * Keyed by the row view rather than by item, because BaseQuickAdapter reuses views; each entry
     * is the observer registered during that view's latest bind.
     */
    private val colorObservers = HashMap<CustomCheckBoxView, Observer<Int>>()

    override fun convert(helper: BaseViewHolder?, item: HomepageTradeBean?) {
        Log.e("likes_item", "item :${item}")
        val cbtnView = helper?.getView<CustomCheckBoxView>(com.chainup.exchange.kk.R.id.cbtn_view)
        cbtnView?.setFirst(item?.name ?: "")//币种
        // An empty or null close price shows "--" instead of going through the number formatter.
        if (TextUtils.isEmpty(item?.close)) {
            cbtnView?.setSecond("--")
        }else{
            cbtnView?.setSecond(BigDecimalUtils.showSNormal(item?.close))
        }

        //涨幅
        val roseStr = item?.let { it.rose.toString() } ?: "0"
        // rose is a fraction; for example 0.0512 becomes percent "5.1200" before being cut to two
        // decimals below.
        val percent = BigDecimal(roseStr).multiply(BigDecimal("100")).toPlainString()
        val df = BigDecimalUtils.divForDown(percent, 2)
        // BigDecimal.compareTo returns -1, 0 or 1, so only positive values get a "+" prefix.
        // Negative values already carry "-", and zero is shown unsigned.
        val roseText = when (df.compareTo(BigDecimal("0"))) {
            -1 -> df.toPlainString() + "%"
            0 -> df.toPlainString() + "%"
            1 -> "+" + df.toPlainString() + "%"
            else -> ""
        }
        cbtnView?.setThird(roseText)
        cbtnView?.setThirdColor(ColorUtil.getMainColorType(RateManager.getRoseTrend(roseStr)>=0))

        // Recolours the rose when liveData4Color changes; the observer from the row's previous
        // bind is removed before a new one is registered.
        cbtnView?.let { v -> colorObservers.remove(v)?.let { PublicInfoManager.liveData4Color.removeObserver(it) } }
        val colorObserver = object : Observer<Int> {
            override fun onChanged(integer:Int?) {
                // Captures this bind's roseStr, which is why the stale observer must be dropped on
                // rebind.
                cbtnView?.setThirdColor(ColorUtil.getMainColorType(RateManager.getRoseTrend(roseStr)>=0))
            }
        }
        PublicInfoManager.liveData4Color.observeForever(colorObserver)
        cbtnView?.let { colorObservers[it] = colorObserver }


        helper?.addOnClickListener(com.chainup.exchange.kk.R.id.cbtn_view)
    }

}
