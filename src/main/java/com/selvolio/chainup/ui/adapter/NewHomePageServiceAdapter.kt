/*
 * Shows each home page service entry as a network image, loaded through GlideUtils into the icon
 * view, with its title beneath it; null items or holders simply pass nulls through the safe calls.
 */
package com.selvolio.chainup.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.newhomepage.HomepageIndexBean
import com.selvolio.chainup.util.GlideUtils

open class NewHomePageServiceAdapter(data: ArrayList<HomepageIndexBean.CmsAppData>) :
    BaseQuickAdapter<HomepageIndexBean.CmsAppData, BaseViewHolder>(
        R.layout.item_new_homepage_service_dapter,
        data
    ) {
    override fun convert(helper: BaseViewHolder?, item: HomepageIndexBean.CmsAppData?) {
        GlideUtils.loadImage4HomepageService(mContext, item?.imageUrl, helper?.getView<ImageView>(R.id.iv_service_4_network))
        helper?.setText(R.id.tv_service_title, item?.title)
    }
}
