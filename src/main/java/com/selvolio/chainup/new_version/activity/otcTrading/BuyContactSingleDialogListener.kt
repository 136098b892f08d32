package com.selvolio.chainup.new_version.activity.otcTrading

import com.selvolio.chainup.new_version.dialog.NewDialogUtils

/**
 * The only button of the "contact shown after two minutes" tip; the dialog just closes.
 */
class BuyContactSingleDialogListener : NewDialogUtils.DialogBottomListener {
    override fun sendConfirm() {
    }
}
