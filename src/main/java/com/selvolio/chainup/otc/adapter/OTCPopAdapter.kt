/*
 * Binds each OTCPopBean's title and icon resource into one menu row.
 */
package com.selvolio.chainup.otc.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.otc.bean.OTCPopBean

/**
 * The entries of the OTC options menu: icon and title.
 */
class OTCPopAdapter(data: ArrayList<OTCPopBean>) : BaseQuickAdapter<OTCPopBean, BaseViewHolder>(R.layout.item_otc_pop, data) {

    override fun convert(helper: BaseViewHolder?, item: OTCPopBean?) {
        helper?.setText(R.id.tv_otc_pop_title, item?.title)
        // When the item is null, resource 0 is passed to setImageResource.
        helper?.getView<ImageView>(R.id.iv_otc_pop_icon)?.setImageResource(item?.icon ?: 0)
    }
}
