/*
 * Fills each order row from an OTCOrderDetailBean. It decides buy or sell by whether myUid is the
 * buyer, and formats the volume and total with BigDecimalUtils.
 */
package com.selvolio.chainup.otc.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.activity.otcTrading.OTCOrderStates
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import com.selvolio.chainup.util.BigDecimalUtils

/**
 * 我的场外订单：买或卖（myUid 是买家时为买）、币种、数量、总价、状态、订单号
 */
class OTCOrderAdapter(data: List<OTCOrderDetailBean>?, private val myUid: Int) :
        BaseQuickAdapter<OTCOrderDetailBean, BaseViewHolder>(R.layout.item_otc_order, data) {

    override fun convert(helper: BaseViewHolder?, item: OTCOrderDetailBean?) {
        // A null item leaves the row showing whatever it was bound to before.
        item ?: return
        // Any order where myUid is not the buyer's uid shows as a sell. OTCOrderFragment uses the
        // same rule to choose which order page to open.
        val side = if (item.buyer.uid == myUid) R.string.otc_buy_order else R.string.otc_sell_order
        helper?.setText(R.id.tv_side, mContext.getString(side) + " " + item.coin)
        helper?.setText(R.id.tv_volume, BigDecimalUtils.showSNormal(item.volume) + " " + item.coin)
        helper?.setText(R.id.tv_total_price, BigDecimalUtils.showSNormal(item.totalPrice) + " " + item.paycoin)
        // stateText maps the status number to a string resource id, which getString resolves.
        helper?.setText(R.id.tv_state, mContext.getString(OTCOrderStates.stateText(item.status)))
        helper?.setText(R.id.tv_sequence, item.sequence)
    }
}
