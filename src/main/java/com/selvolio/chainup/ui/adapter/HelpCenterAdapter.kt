/*
 * Binds each HelpCenterBean to an item_help_center row by setting only its title; the holder is
 * asserted non-null, so a null holder throws.
 */
package com.selvolio.chainup.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.HelpCenterBean

open class HelpCenterAdapter(data: List<HelpCenterBean>?) : BaseQuickAdapter<HelpCenterBean, BaseViewHolder>(R.layout.item_help_center, data) {

    override fun convert(helper: BaseViewHolder?, item: HelpCenterBean?) {
        helper!!.setText(R.id.tv_title, item?.title)


    }
}
