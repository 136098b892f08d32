/*
 * Binds each payment coin to a row, showing its title and using the open flag to decide whether
 * the status view is visible.
 */
package com.selvolio.chainup.otc.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.OTCInitInfoBean

/**
 * OTC change pay coin adapter
 */
class OTCChangePayCoinAdapter(data: java.util.ArrayList<OTCInitInfoBean.Paycoins?>) : BaseQuickAdapter<OTCInitInfoBean.Paycoins, BaseViewHolder>(R.layout.item_change_payment, data) {

    override fun convert(helper: BaseViewHolder?, item: OTCInitInfoBean.Paycoins?) {
        helper?.setText(R.id.item_change_payment_name, item?.title)
        // A null item or null open flag throws here. When open is false the status view is set to
        // GONE rather than left invisible.
        helper?.setGone(R.id.item_change_payment_status, item?.open!!)

    }
}
