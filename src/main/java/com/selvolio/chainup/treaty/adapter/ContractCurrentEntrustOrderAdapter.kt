/*
 * Binds one order per row: its side label, price, volume, time, status label, dealt volume and
 * average price, and whether its cancel button shows.
 */
package com.selvolio.chainup.treaty.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.treaty.bean.ActiveOrderListBean

/**
 * A contract's orders with their status and fill (dealt volume, average price). An open order
 * (status 0, 1 or 3) shows its cancel button, whose clicks go to the screen's item child click
 * listener.
 */
class ContractCurrentEntrustOrderAdapter(data: ArrayList<ActiveOrderListBean.Order>) :
        BaseQuickAdapter<ActiveOrderListBean.Order, BaseViewHolder>(R.layout.item_contract_current_entrust, data) {

    override fun convert(helper: BaseViewHolder?, item: ActiveOrderListBean.Order?) {
        // Only the exact string "BUY" gives the buy label; any other side value shows sell.
        helper?.setText(R.id.tv_side, mContext.getString(if (item?.side == "BUY") R.string.contract_action_buy else R.string.contract_action_sell))
        helper?.setText(R.id.tv_price, item?.price)
        helper?.setText(R.id.tv_volume, item?.volume)
        helper?.setText(R.id.tv_time, item?.ctime)
        // Status 0 and 1, and any code not listed here, fall to the unsettled label. Status 3, for
        // example, reads as partly filled while its cancel button still shows.
        helper?.setText(R.id.tv_status, mContext.getString(when (item?.status) {
            2 -> R.string.contract_text_orderComplete
            3 -> R.string.order_status_part_transaction
            4 -> R.string.contract_text_orderCancel
            5 -> R.string.contract_text_orderWaitCancel
            6 -> R.string.contract_text_orderError
            else -> R.string.transaction_text_orderUnsettled
        }))
        helper?.setText(R.id.tv_deal_volume, item?.dealVolume)
        helper?.setText(R.id.tv_avg_price, item?.avgPrice)
        // setGone shows the view when the condition is true and hides it otherwise, so only
        // statuses 0, 1 and 3 get a cancel button.
        helper?.setGone(R.id.tv_cancel, item?.status == 0 || item?.status == 1 || item?.status == 3)
        // Registered on every row, but a hidden button takes no taps.
        helper?.addOnClickListener(R.id.tv_cancel)
    }
}
