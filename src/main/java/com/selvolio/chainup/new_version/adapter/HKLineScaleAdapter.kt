/*
 * Binds time-scale keys to horizontal chart tabs and swaps four known keys for localized labels.
 * Position 0 always shows "line", whatever its item. The row whose adapter position equals
 * KLineUtil.curTime4Index gets a bottom drawable and the text_color highlight. That index is read
 * on each bind, so a caller that changes it must refresh the adapter before the highlight moves.
 */
package com.selvolio.chainup.new_version.adapter

import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.utils.KLineUtil
import com.selvolio.chainup.util.StringUtils

class HKLineScaleAdapter(scales: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder?>(R.layout.item_kline_scale_h, scales) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        var item = item
        if (item != null) {
            // Only these four keys are translated, and any other key, such as "15min", is shown
            // unchanged. For "4h" the label is the digit 4 followed by the hour string.
            when (item) {
                "4h" -> item = 4.toString() + "" + StringUtils.getString(R.string.hour)
                "1day" -> item = StringUtils.getString(R.string.day)
                "1week" -> item = StringUtils.getString(R.string.week)
                "1month" -> item = StringUtils.getString(R.string.month)
            }
        }

        // The index is compared with adapterPosition, so it counts from 0 and includes the "line"
        // tab at position 0.
        val curTimeIndex = KLineUtil.curTime4Index
        if (helper != null && curTimeIndex == helper?.adapterPosition) {
            helper?.getView<TextView>(R.id.tv_scale)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.kline_item_selected_shape)
            helper?.getView<TextView>(R.id.tv_scale)?.setTextColor(ContextCompat.getColor(mContext, R.color.text_color))
        } else {
            helper?.getView<TextView>(R.id.tv_scale)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            helper?.getView<TextView>(R.id.tv_scale)?.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color))
        }

        // This runs after the translation above, so position 0 shows "line" even when its item is
        // a known key.
        if (helper != null && helper?.adapterPosition == 0) {
            helper.setText(R.id.tv_scale, "line")
        } else {
            helper?.setText(R.id.tv_scale, item)
        }
    }
}
