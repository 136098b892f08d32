/*
 * Handles the pick from an OTC asset row's dialog by index. Index 0 opens the OTC transfer screen
 * for the row's coinSymbol. Index 1 posts a TradingBean with code 1002 and that symbol. Any other
 * index does nothing, and every path then dismisses tDialog.
 */
package com.selvolio.chainup.new_version.activity.asset

import com.selvolio.chainup.bean.TradingBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.new_version.dialog.NewDialogUtils

import org.greenrobot.eventbus.EventBus

class NewVersionAssetOptimizeDetailFragmentOtcClickListener(
    private val listener: NewVersionAssetOptimizeDetailFragmentOtcItemClickListener,
    private val position: Int
) : NewDialogUtils.DialogOnclickListener {

    override fun clickItem(data: java.util.ArrayList<String>, item: Int) {
        // The choice goes by position, so it relies on the order of otcDialogList matching these
        // cases.
        when (item) {
            0 -> {
                NewVersionTransferActivity.enter2(
                    listener.fragment.context!!,
                    "transfer_otc",
                    listener.fragment.list4OTC[position].coinSymbol
                )
            }
            1 -> {
                // The empty-string post happens only when OTC and contracts are both enabled, and
                // before the trading event.
                if (PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {
                    NewVersionMyAssetActivity.liveContractAssetBeanList.postValue("")
                }
                EventBus.getDefault().post(TradingBean(1002, listener.fragment.list4OTC[position].coinSymbol))
            }
            else -> {
            }
        }
        listener.fragment.tDialog?.dismiss()

    }
}
