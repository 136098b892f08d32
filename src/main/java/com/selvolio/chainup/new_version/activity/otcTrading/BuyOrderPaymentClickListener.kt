/*
 * Lets the buyer pick a payment method from a bottom list dialog, writing the choice back into the
 * activity's selectPosition, peymentString and dialogForPayment.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import android.view.View
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean

class BuyOrderPaymentClickListener(private var activity: NewVersionBuyOrderActivity,
                                   private var bean: OTCOrderDetailBean)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        // The picker opens only when status is 1 and the order has a payment count other than one;
        // with exactly one method there is nothing to choose.
        if (bean.status == 1 && bean.payment.size != 1) {
            activity.dialogForPayment = NewDialogUtils.showBottomListDialog(activity,
                    activity.paymentList,
                    activity.selectPosition,
                    object : NewDialogUtils.DialogOnclickListener {
                        override fun clickItem(data: ArrayList<String>, item: Int) {

                            // item is used both as the position in activity.paymentList and as an
                            // index into bean.payment, so the two lists must be in the same order.
                            activity.selectPosition = item
                            activity.peymentString = activity.setPaymentLayout(bean.payment[item])
                            activity.dialogForPayment?.dismiss()
                        }
                    })
        }
    }

}
