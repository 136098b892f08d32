/*
 * Opens contact for the buyer on the sell-order screen when the contact view is clicked, showing
 * either a tip dialog or a dialog with the buyer's mobile number and email.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import android.view.View
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean

class SellOrderContactClickListener(var activity: NewVersionSellOrderActivity,
                                    private var bean: OTCOrderDetailBean?)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null bean means there is no order detail yet, so there is nothing to open.
        if (bean == null) return
        // When isTwoMin is 0, only a tip dialog appears; any other value opens the buyer's contact
        // details.
        if (bean?.isTwoMin == 0) {
            NewDialogUtils.showSingleDialog(activity.context,
                    activity.getString(R.string.common_tip_showContactOTC), SellContactSingleDialogListener())

        } else {

            // bean cannot be null here because of the earlier return. The dialog is stored on the
            // activity so the activity can reach it later.
            activity.contactDilaog = NewDialogUtils.OTCOorderContactDialog(activity,
                    bean!!.buyer.mobileNumber, bean!!.buyer.email, SellContactDialogListener(this))

        }
    }

}
