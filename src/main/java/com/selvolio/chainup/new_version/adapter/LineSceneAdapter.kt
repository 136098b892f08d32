/*
 * Shows each scene's keyText as a chip. Only the row whose adapter position equals position gets
 * the selected background and the true flag for cut_view; every other row gets the unselected
 * style. setSelectPosition stores a new index and rebinds all rows, so the old chip loses its
 * selected look.
 */
package com.selvolio.chainup.new_version.adapter

import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.bean.CashFlowSceneBean

/**
 * position defaults to 0, so the first scene starts selected unless the caller passes another
 * index.
 */
class LineSceneAdapter(data: List<CashFlowSceneBean.Scene>?, var position: Int = 0) : BaseQuickAdapter<CashFlowSceneBean.Scene, BaseViewHolder?>(R.layout.item_new_screening_label, data) {
    fun setSelectPosition(index: Int) {
        this.position = index
        notifyDataSetChanged()
    }

    /**
     * A null item leaves the label text null while the selection styling is still applied.
     */
    override fun convert(helper: BaseViewHolder?, item: CashFlowSceneBean.Scene?) {
        if (helper != null && position == helper.adapterPosition) {
            helper.getView<RelativeLayout>(R.id.ll_layout).setBackgroundResource(R.drawable.bg_new_select_style)
            helper.setGone(R.id.cut_view, true)
        } else {
            helper?.getView<RelativeLayout>(R.id.ll_layout)?.setBackgroundResource(R.drawable.bg_new_unselect_style)
            helper?.setGone(R.id.cut_view, false)
        }
        helper?.setText(R.id.tv_parent_content, item?.keyText)
    }
}
