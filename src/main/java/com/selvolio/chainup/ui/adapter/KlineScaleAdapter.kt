/*
 * Shows kline interval keys as labels, highlighting the one equal to curTime in main_color and the
 * rest in gray.
 */
package com.selvolio.chainup.ui.adapter

import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.util.StringUtils

open class KlineScaleAdapter(data: List<String?>, var curTime: String) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_kline_scale_h, data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        // Only four keys are translated: "4h" becomes "4" plus the localized hour word, and
        // "1day", "1week" and "1month" become the localized day, week and month words; any other
        // key is shown as it is.
        val text = when (item) {
            "4h" -> {
                "4" + StringUtils.getString(R.string.hour)
            }
            "1day" -> {
                StringUtils.getString(R.string.day)
            }
            "1week" -> {
                StringUtils.getString(R.string.week)
            }
            "1month" -> {
                StringUtils.getString(R.string.month)
            }
            else -> {
                item
            }
        }
        // The raw key is compared, not the display text, so curTime must hold a key such as
        // "1day". Changing curTime recolours rows only when they are bound again.
        if (curTime == item) {
            helper?.getView<TextView>(R.id.tv_scale)?.setTextColor(ContextCompat.getColor(mContext, R.color.main_color))
        } else {
            helper?.getView<TextView>(R.id.tv_scale)?.setTextColor(ContextCompat.getColor(mContext, R.color.gray))
        }
        helper?.setText(R.id.tv_scale, text)
    }
}
