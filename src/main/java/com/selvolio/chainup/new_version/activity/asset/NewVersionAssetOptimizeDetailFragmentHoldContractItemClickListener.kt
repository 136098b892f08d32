/*
 * When a held-contract row is tapped, shows the fragment's contractDialogList in a bottom dialog
 * and stores it in tDialog. It passes itself and the row position so the pick handler can read
 * list[position] and dismiss the dialog.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.new_version.dialog.NewDialogUtils

import java.util.ArrayList

/**
 * list holds the rows that position indexes into.
 */
class NewVersionAssetOptimizeDetailFragmentHoldContractItemClickListener(
    val fragment: NewVersionAssetOptimizeDetailFragment,
    val list: ArrayList<*>
) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        with(fragment){
            tDialog = NewDialogUtils.showBottomListDialog(
                context!!,
                contractDialogList,
                0,
                NewVersionAssetOptimizeDetailFragmentHoldContractClickListener(this@NewVersionAssetOptimizeDetailFragmentHoldContractItemClickListener, position)
            )

        }
    }
}
