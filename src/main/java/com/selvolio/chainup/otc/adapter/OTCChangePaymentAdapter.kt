package com.selvolio.chainup.otc.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.OTCInitInfoBean
import com.selvolio.chainup.util.GlideUtils

/**
 * OTC change payment adapter
 */
class OTCChangePaymentAdapter(data: java.util.ArrayList<OTCInitInfoBean.PaymentBean?>) : BaseQuickAdapter<OTCInitInfoBean.PaymentBean, BaseViewHolder>(R.layout.item_change_payment, data) {

    override fun convert(helper: BaseViewHolder?, item: OTCInitInfoBean.PaymentBean?) {

        // Icon and title are bound when used is true and cleared otherwise. A null item or a null used flag throws.
        if (item?.used!!) {
            GlideUtils.loadImage(mContext, item.icon, helper?.getView(com.chainup.exchange.kk.R.id.iv_payment_imageview))
            helper?.setText(R.id.item_change_payment_name, item.title )
        } else {
            helper?.getView<ImageView>(com.chainup.exchange.kk.R.id.iv_payment_imageview)?.setImageDrawable(null)
            helper?.setText(R.id.item_change_payment_name, "")
        }
    }
}
