/*
 * Lets the user pick a payment method on the sell-order screen from a bottom list dialog, writing
 * the choice into the activity's selectPosition and peymentString and then closing the dialog.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import android.view.View
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean

class SellOrderPaymentClickListener(private var activity: NewVersionSellOrderActivity,
bean: OTCOrderDetailBean) : View.OnClickListener {
    /**
     * Assigned from the constructor argument in the init block, so it is set before onClick can
     * run.
     */
    private var bean: OTCOrderDetailBean

    override fun onClick(v: View?) {
        // The picker opens only for status 1 with a payment count other than one.
        if (bean.status == 1 && bean.payment.size != 1) {
            //选择收款方式
            activity.dialogForPayment = NewDialogUtils.showBottomListDialog(activity,
                    activity.paymentList,
                    activity.selectPosition,
                    object: NewDialogUtils.DialogOnclickListener {
                        override fun clickItem(data: ArrayList<String>, item: Int) {

                            // item indexes both activity.paymentList and bean.payment, so the two
                            // lists must share one order. The saved position is passed as the
                            // highlighted row the next time the dialog opens.
                            activity.selectPosition = item
                            activity.peymentString = activity.setPaymentLayout(bean.payment[item])
                            activity.dialogForPayment?.dismiss()
                        }
                    })
        }
    }

    init {
        this.bean = bean
    }
}
