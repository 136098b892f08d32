package com.selvolio.chainup.new_version.activity.otcTrading

import com.selvolio.chainup.new_version.dialog.NewDialogUtils

/**
 * The confirm button of the cancel-appeal dialog: withdraws the complaint on the order.
 */
class SellCancelAppealDialogListener(private val listener: SellOrderCancelAppealListener) : NewDialogUtils.DialogBottomListener {
    override fun sendConfirm() {
        listener.activity.cancelComplain4OTC()
    }
}
