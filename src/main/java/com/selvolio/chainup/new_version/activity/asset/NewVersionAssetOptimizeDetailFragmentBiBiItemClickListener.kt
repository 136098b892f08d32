/*
 * Runs when a spot fund row is tapped. It builds the list of actions the coin allows, stores it in
 * the fragment's bibiDialogList, and shows it in a bottom list dialog assigned to tDialog. The
 * pick is handled by NewVersionAssetOptimizeDetailFragmentBiBiClickListener, which gets this
 * listener and the same position so it can reach the fragment and the row.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.fund.AccountFundCoinMapBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.new_version.dialog.NewDialogUtils

class NewVersionAssetOptimizeDetailFragmentBiBiItemClickListener constructor(val fragment: NewVersionAssetOptimizeDetailFragment) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        with(fragment) {
            bibiDialogList = arrayListOf(
                getString(R.string.assets_action_chargeCoin),
                getString(R.string.assets_action_transfer),
                getString(R.string.assets_action_transaction),
                getString(R.string.otc_withdraw)
            )
            val coinByName = DataManager.getCoinByName((listFund[position] as AccountFundCoinMapBean).fundCoinMapBean.coinName)
            val existMarket = DataManager.isExistMarket((listFund[position] as AccountFundCoinMapBean).fundCoinMapBean.coinName)
            bibiDialogList.clear()
            // Options are added in a fixed order: withdraw, transfer, trade, deposit. Each needs
            // its flag to be 1 or, for trade, a non-empty market symbol. If none apply, the dialog
            // opens with an empty list.
            if ((listFund[position] as AccountFundCoinMapBean).fundCoinMapBean.withdrawOpen == 1) {
                bibiDialogList.add(getString(R.string.assets_action_withdraw))
            }
            // An unknown coin name gives null here, and null is not 1, so transfer is left out.
            if (coinByName?.otcOpen == 1) {
                bibiDialogList.add(getString(R.string.assets_action_transfer))
            }
            if (existMarket.isNotEmpty()) {
                bibiDialogList.add(getString(R.string.assets_action_transaction))
            }
            if ((listFund[position] as AccountFundCoinMapBean).fundCoinMapBean.depositOpen == 1) {
                bibiDialogList.add(getString(R.string.assets_action_chargeCoin))
            }
            tDialog = NewDialogUtils.showBottomListDialog(
                context!!,
                bibiDialogList,
                0,
                NewVersionAssetOptimizeDetailFragmentBiBiClickListener(
                    this@NewVersionAssetOptimizeDetailFragmentBiBiItemClickListener,
                    position
                )
            )

        }
    }
}
