/*
 * Single-choice label list for contract bill scenes. position holds the selected index, 0 by
 * default. convert styles the matching row as selected and every other row as unselected.
 */
package com.selvolio.chainup.new_version.adapter

import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.treaty.bean.ContractSceneList

class ContractBillAdapter(data: ArrayList<ContractSceneList.ChildItem>, var position: Int = 0) :
    BaseQuickAdapter<ContractSceneList.ChildItem, BaseViewHolder>(R.layout.item_new_screening_label, data) {

    /**
     * Redraws every row, because both the old and the new selected rows must change style.
     */
    fun setSelectPosition(index: Int) {
        position = index
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder?, item: ContractSceneList.ChildItem?) {

        // Equality with a non-null Int holds only when helper is non-null, which lets the calls
        // below run without ?.
        if (position == helper?.adapterPosition) {
            helper.getView<RelativeLayout>(R.id.ll_layout).setBackgroundResource(R.drawable.bg_new_select_style)
            // With BaseQuickAdapter, setGone(id, true) makes the view visible, so cut_view shows
            // only on the selected row.
            helper.setGone(R.id.cut_view, true)
        } else {
            helper?.getView<RelativeLayout>(R.id.ll_layout)?.setBackgroundResource(R.drawable.bg_new_unselect_style)
            helper?.setGone(R.id.cut_view, false)
        }
        helper?.setText(R.id.tv_parent_content, item?.langTxt)
    }
}
