/*
 * Binds each language entry to a list row, showing its name and using the open flag to decide
 * whether the status view is visible.
 */
package com.selvolio.chainup.otc.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.LanguageListBean

/**
 * OTC change language for adapter
 */
class OTCChangeLanguageAdapter(data: java.util.ArrayList<LanguageListBean?>) : BaseQuickAdapter<LanguageListBean, BaseViewHolder>(R.layout.item_language_adapter, data) {

    override fun convert(helper: BaseViewHolder?, item: LanguageListBean?) {
        helper?.setText(R.id.item_change_payment_name, item?.name)
        // A null item or null open flag throws here. When open is false the status view is set to
        // GONE, so it takes no space in the row.
        helper?.setGone(R.id.item_change_payment_status, item?.open!!)
    }
}
