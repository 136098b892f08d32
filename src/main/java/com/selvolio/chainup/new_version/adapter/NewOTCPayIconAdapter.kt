/*
 * Binds each payment of an ad to one list item whose only content is the payment's icon, loaded
 * through GlideUtils.
 */
package com.selvolio.chainup.new_version.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.PersonAdsBean
import com.selvolio.chainup.util.GlideUtils

/**
 * The payment icons of one of a user's ads, in a row.
 */
class NewOTCPayIconAdapter(data: ArrayList<PersonAdsBean.Payments>) :
        BaseQuickAdapter<PersonAdsBean.Payments, BaseViewHolder>(R.layout.item_otc_pay_icon, data) {

    override fun convert(helper: BaseViewHolder?, item: PersonAdsBean.Payments?) {
        // A null item or helper is passed on to GlideUtils as it is.
        GlideUtils.loadImage(mContext, item?.icon, helper?.getView(R.id.item_otc_icon))
    }
}
