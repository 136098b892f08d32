/*
 * Shows plain strings as chips. Only the row whose adapter position equals position gets the
 * selected background and the true flag for cut_view. setSelectPosition changes the index and
 * rebinds every row.
 */
package com.selvolio.chainup.new_version.adapter

import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R

class LineStringAdapter(data: List<String>?, var position: Int = 0) : BaseQuickAdapter<String, BaseViewHolder?>(R.layout.item_new_screening_label, data) {
    /**
     * notifyDataSetChanged rebinds every row, which clears the styling on the previously selected
     * row as well as applying it to the new one.
     */
    fun setSelectPosition(index: Int) {
        this.position = index
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder?, item: String?) {
        if (helper != null && position == helper.adapterPosition) {
            helper.getView<RelativeLayout>(R.id.ll_layout).setBackgroundResource(R.drawable.bg_new_select_style)
            helper.setGone(R.id.cut_view, true)
        } else {
            helper?.getView<RelativeLayout>(R.id.ll_layout)?.setBackgroundResource(R.drawable.bg_new_unselect_style)
            helper?.setGone(R.id.cut_view, false)
        }
        helper?.setText(R.id.tv_parent_content, item)
    }
}
