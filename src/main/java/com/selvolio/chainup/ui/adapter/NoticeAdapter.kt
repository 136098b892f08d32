/*
 * Lists notices, showing each title and its timeLong formatted by DateUtils in the "yyyy-MM-dd
 * HH:mm:ss" pattern.
 */
package com.selvolio.chainup.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.dev.NoticeBean

open class NoticeAdapter(data: List<NoticeBean.NoticeInfo>?) :
    BaseQuickAdapter<NoticeBean.NoticeInfo, BaseViewHolder>(R.layout.item_notice, data) {
    override fun convert(helper: BaseViewHolder?, item: NoticeBean.NoticeInfo?) {
        helper!!.setText(R.id.tv_notice_title, item?.title)
        // The item must be non-null here, although the title line above tolerates a null item.
        helper!!.setText(R.id.tv_notice_date,DateUtils.longToString("yyyy-MM-dd HH:mm:ss",item!!.timeLong))
    }
}
