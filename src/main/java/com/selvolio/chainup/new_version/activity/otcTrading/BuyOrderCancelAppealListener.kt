/*
 * Handles the buy-order screen's cancel-appeal button by asking for confirmation in a normal
 * dialog, with a BuyCancelAppealDialogListener built around this listener as the dialog's
 * listener.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.view.CommonlyUsedButton

class BuyOrderCancelAppealListener(var activity: NewVersionBuyOrderActivity ) : CommonlyUsedButton.OnBottonListener {
    override fun bottonOnClick() {
     NewDialogUtils.showNormalDialog(activity
             , activity.getString(R.string.otc_tip_cancleAppealConfirm),
             BuyCancelAppealDialogListener(this), "")
    }

}
