/*
 * Opens contact for the seller on the buy-order screen when the contact view is clicked, showing
 * either a one-line tip or a dialog with the seller's mobile number and email.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import android.view.View
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean

class BuyOrderContactClickListener(var activity: NewVersionBuyOrderActivity,
                                   private var bean: OTCOrderDetailBean?)
    : View.OnClickListener {

    override fun onClick(v: View?) {

        // A null bean means there is no order detail yet, so there is nothing to open.
        if (bean == null) return
        // When isTwoMin is 0, only a tip dialog appears and the seller's details stay hidden; any
        // other value opens the contact dialog.
        if (bean?.isTwoMin == 0) {
            NewDialogUtils.showSingleDialog(activity.context,
                    activity.getString(R.string.common_tip_showContactOTC), BuyContactSingleDialogListener())

        } else {

            // The earlier return means bean is not null here, and it is never reassigned in this
            // class. The dialog is stored on the activity so the activity can reach it later.
            activity.contactDilaog = NewDialogUtils.OTCOorderContactDialog(activity,
                    bean!!.seller.mobileNumber, bean!!.seller.email, BuyContactDialogListener(this))


        }


    }

}
