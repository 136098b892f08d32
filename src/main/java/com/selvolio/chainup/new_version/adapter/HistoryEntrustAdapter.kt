/*
 * Fills one history-order row from an Order. It shows the side label and color, the base and quote
 * coins, the formatted time, a status, and the volume and price figures. Each figure has a title
 * that names its coin in parentheses: volume-type titles use baseCoin and price-type titles use
 * countCoin. The status shows the order's own statusText unless its code maps to a localized
 * label.
 */
package com.selvolio.chainup.new_version.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.new_version.utils.ColorUtil

import org.jetbrains.anko.textColor

class HistoryEntrustAdapter(data: List<Order>?) : BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_history_entrust, data) {
    val TAG = HistoryEntrustAdapter::class.java.simpleName

    override fun convert(helper: BaseViewHolder, order: Order) {
        //日期 状态 币对
        if (order.side.equals("BUY", true)) {
            // Reached when side equals "BUY" ignoring case, so "buy" matches too; every other
            // value, including an unexpected one, takes the sell label. The no-argument and false
            // calls to getMainColorType give the two side colors.
            helper.setText(R.id.tv_side, mContext.getString(R.string.otc_text_tradeObjectBuy))
            helper.getView<TextView>(R.id.tv_side).textColor = ColorUtil.getMainColorType()
        } else {
            helper.setText(R.id.tv_side, mContext.getString(R.string.otc_text_tradeObjectSell))
            helper.getView<TextView>(R.id.tv_side).textColor = ColorUtil.getMainColorType(false)
        }
        helper.setText(R.id.tv_coin_name, order.baseCoin)
        // The quote coin gets a leading slash, so baseCoin BTC and countCoin USDT show as "BTC"
        // and "/USDT" side by side.
        helper.setText(R.id.tv_market_name, "/${order.countCoin}")
        helper.setText(R.id.tv_date, DateUtils.longToString("yyyy/MM/dd HH:mm", order.timeLong))
        val status = order.status
        // statusText is written first as the default. The when below has no else branch, so codes
        // 0, 1 and 3, and any code outside 0–4, keep it; only 2 and 4 replace it.
        helper.setText(R.id.tv_status, order.statusText)
        when {
            // these statuses keep the status text from the order
            status == 0 || status == 1 || status == 3 -> Unit
            status == 2 -> helper.setText(R.id.tv_status, mContext.getString(R.string.contract_text_orderComplete))
            status == 4 -> helper.setText(R.id.tv_status, mContext.getString(R.string.contract_text_orderCancel))
        }
        helper.setText(R.id.tv_volume, order.volume)
        helper.setText(R.id.tv_volume_title, mContext.getString(R.string.charge_text_volume) + "(${order.baseCoin})")

        // For type 2 the price column shows the market-order label instead of a number; every
        // other type shows order.price as given.
        if (order.type == 2) {
            helper.setText(R.id.tv_price, mContext.getString(R.string.contract_text_typeMarket))
        } else {
            helper.setText(R.id.tv_price, order.price)
        }
        helper.setText(R.id.tv_price_title, mContext.getString(R.string.contract_text_trustPrice) + "(${order.countCoin})")
        helper.setText(R.id.tv_unsettled, order.remainVolume)
        helper.setText(R.id.tv_unsettled_title, mContext.getString(R.string.transaction_text_orderUnsettled) + "(${order.baseCoin})")
        helper.setText(R.id.tv_deal_volume, order.dealVolume)
        helper.setText(R.id.tv_deal_volume_title, mContext.getString(R.string.transaction_text_tradeValue) + "(${order.baseCoin})")
        helper.setText(R.id.tv_avg_price, order.avgPrice)
        helper.setText(R.id.tv_avg_price_title, mContext.getString(R.string.contract_text_dealAverage) + "(${order.countCoin})")
    }
}
