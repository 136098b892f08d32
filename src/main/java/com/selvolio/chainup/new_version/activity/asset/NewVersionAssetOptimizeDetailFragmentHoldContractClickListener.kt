/*
 * Handles a pick in the held-contract row's dialog. Whatever item is picked, it switches the main
 * screen to position 4 when OTC is open (otherwise 3), selects the row's contract, pushes that
 * contract to ContractFragment, and dismisses the fragment's tDialog.
 */
package com.selvolio.chainup.new_version.activity.asset

import com.selvolio.chainup.manager.Contract2PublicInfoManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.fragment.ContractFragment
import com.selvolio.chainup.treaty.bean.HoldContractBean
import com.selvolio.chainup.ui.newi.main1.NewMainActivity

class NewVersionAssetOptimizeDetailFragmentHoldContractClickListener(
    private val listener: NewVersionAssetOptimizeDetailFragmentHoldContractItemClickListener,
    private val position: Int
) : NewDialogUtils.DialogOnclickListener {
    override fun clickItem(data: java.util.ArrayList<String>, item: Int) {
        NewMainActivity.liveData4Position.postValue(if (PublicInfoManager.isOTCOpen()) 4 else 3)
        // The cast allows a null element, in which case a null contract id is passed on.
        val it = listener.list[position] as HoldContractBean?
        Contract2PublicInfoManager.currentContractId(it?.contractId,true)
        // Must come after currentContractId, because it reads back the contract that was just
        // selected.
        ContractFragment.liveData4Contract.postValue(Contract2PublicInfoManager.currentContract())
        if (PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {
            NewVersionMyAssetActivity.liveContractAssetBeanList.postValue("")
        }
        listener.fragment.tDialog?.dismiss()
    }
}
