/*
 * On an OTC row tap, shows the fragment's otcDialogList in a bottom dialog, keeps it in tDialog,
 * and hands the row position to the OTC pick handler, which indexes list4OTC with it.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.new_version.dialog.NewDialogUtils

class NewVersionAssetOptimizeDetailFragmentOtcItemClickListener(val fragment: NewVersionAssetOptimizeDetailFragment) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        with(fragment){
            tDialog = NewDialogUtils.showBottomListDialog(
                context!!,
                otcDialogList,
                0,
                NewVersionAssetOptimizeDetailFragmentOtcClickListener(this@NewVersionAssetOptimizeDetailFragmentOtcItemClickListener, position)
            )
        }
    }
}
