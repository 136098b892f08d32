/*
 * Binds each AboutUSBean to an item_about_us row, putting its title and content into two text
 * views and showing an empty string when either is null.
 */
package com.selvolio.chainup.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.AboutUSBean

class AbountAdapter(data: List<AboutUSBean>?) : BaseQuickAdapter<AboutUSBean, BaseViewHolder>(R.layout.item_about_us, data) {


    override fun convert(helper: BaseViewHolder?, item: AboutUSBean?) {
        helper?.setText(R.id.tv_title, item?.title?:"")
        helper?.setText(R.id.tv_content,item?.content?:"")
    }
}
