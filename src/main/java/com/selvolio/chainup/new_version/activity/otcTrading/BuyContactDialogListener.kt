package com.selvolio.chainup.new_version.activity.otcTrading

import com.selvolio.chainup.new_version.dialog.NewDialogUtils

/**
 * Called once the number in the contact dialog was dialled: the dialog kept on the activity closes.
 */
class BuyContactDialogListener(private val listener: BuyOrderContactClickListener) : NewDialogUtils.DialogBottomListener {
    override fun sendConfirm() {
        listener.activity.contactDilaog?.dismiss()
    }
}
