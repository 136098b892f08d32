/*
 * Binds time-scale keys to CustomCheckBoxView tabs, showing "line" at position 0 and the raw key
 * elsewhere, with no translation. Each bind first resets the view to unchecked, undrawn and normal
 * color. It then checks, draws and highlights only the tab whose adapter position matches
 * KLineUtil.curTime4Index.
 */
package com.selvolio.chainup.new_version.adapter

import android.util.Log

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.KLineUtil
import com.selvolio.chainup.new_version.view.CustomCheckBoxView

class KLineScaleAdapter(scales: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder?>(R.layout.item_kline_scale, scales) {
    val TAG = KLineScaleAdapter::class.java.simpleName
    override fun convert(helper: BaseViewHolder?, item: String?) {
        Log.d(TAG, "======&&&&==+item:$item")
        val mCheckboxView = helper?.getView<CustomCheckBoxView>(R.id.cbtn_view)
        if (helper != null && helper?.adapterPosition == 0) {
            mCheckboxView?.setMiddle("line")
        } else {
            // The non-null assertion throws if a null item is bound at any position other than 0.
            mCheckboxView?.setMiddle(item!!)
        }
        // Defaults are reset before the selection check because recycled views may still carry a
        // previous row's checked state.
        mCheckboxView?.setCenterColor(ColorUtil.getColor(R.color.normal_text_color))
        mCheckboxView?.setCenterSize(12f)
        mCheckboxView?.setIsNeedDraw(false)
        mCheckboxView?.setChecked(false)
        val curTimeIndex = KLineUtil.curTime4Index
        if (helper != null && curTimeIndex == helper?.adapterPosition) {
            mCheckboxView?.setChecked(true)
            mCheckboxView?.setIsNeedDraw(true)
            mCheckboxView?.setCenterColor(ColorUtil.getColor(R.color.text_color))
        } else {
            mCheckboxView?.setChecked(false)
            mCheckboxView?.setCenterColor(ColorUtil.getColor(R.color.normal_text_color))
            mCheckboxView?.setIsNeedDraw(false)
        }
    }
}
