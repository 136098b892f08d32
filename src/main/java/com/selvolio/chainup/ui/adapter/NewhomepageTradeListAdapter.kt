/*
 * Binds compact home page trade rows: the pair split at "/", the closing price, its converted
 * value, and the change text coloured by trend. The item must be non-null and its name must
 * contain a "/".
 */
package com.selvolio.chainup.ui.adapter

import android.text.TextUtils
import android.util.Log
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.util.BigDecimalUtils

open class NewhomepageTradeListAdapter(data: ArrayList<HomepageTradeBean>) :
    BaseQuickAdapter<HomepageTradeBean, BaseViewHolder>(R.layout.item_new_home_page_trade, data) {
    override fun convert(helper: BaseViewHolder?, item: HomepageTradeBean?) {
        // For "ETH/BTC" this gives "ETH" and "BTC"; a name with no second piece makes the [1]
        // index throw.
        val arrStr = item!!.name.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        helper?.setText(R.id.item_new_home_page_trade_symbol, arrStr!![0])
        helper?.setText(R.id.item_new_home_page_trade_market, "/" + arrStr!![1])
        if (TextUtils.isEmpty(item.close)) {
            helper?.setText(R.id.item_new_home_page_trade_assets, "--")
        } else {
            helper?.setText(R.id.item_new_home_page_trade_assets, BigDecimalUtils.showSNormal(item.close))
        }
        // Conversion uses the quote currency and runs even when close is empty.
        val s = RateManager.getCNYByCoinName(arrStr!![1], item.close)
        helper?.setText(R.id.item_new_home_page_trade_value, s)
        val rose = item.rose.toString()
        Log.d("HHHHHHHHHHHH", "rose:${item.rose}")
        RateManager.getRoseText(helper?.getView<TextView>(R.id.item_new_home_page_trade_gains), rose)
        // The trend colours the text, not a background, using the single-argument main colour
        // lookup.
        helper?.setTextColor(R.id.item_new_home_page_trade_gains, ColorUtil.getMainColorType(RateManager.getRoseTrend(rose) >= 0))
    }
}
