/*
 * Confirms, on the buy-order screen, that the buyer has paid, using a confirmation dialog that
 * shows the chosen payment method, the payee name and the total. Only when the user accepts does
 * it change activity state and call confirmPay2Buyer4OTC.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import com.selvolio.chainup.util.BigDecimalUtils

class BuyOrderPayConfirmListener(private var activity: NewVersionBuyOrderActivity,
                                 private var bean: OTCOrderDetailBean) : CommonlyUsedButton.OnBottonListener {
    override fun bottonOnClick() {

        // The amount line joins the formatted total price and the pay coin; for example, a
        // totalPrice of 100 and a paycoin of "CNY" give showSNormal("100") followed by "CNY". With
        // no selected payment, the name is empty.
        NewDialogUtils.tradingOTCConfirm(
                activity, activity.getString(R.string.otc_text_didPayConfirm), activity.peymentString, activity.selectPaymentBean?.userName ?: "",
                BigDecimalUtils.showSNormal(bean.totalPrice.toString()) + bean.paycoin, object : NewDialogUtils.DialogBottomListener {
            // confirmOrder is set, and the activity's subscriptions and disposeTime are cleared,
            // before confirmPay2Buyer4OTC runs, so work started earlier on the activity is stopped
            // first.
            override fun sendConfirm() {
                activity.confirmOrder = true
                activity.disposables.clear()
                activity.disposeTime()
                activity.confirmPay2Buyer4OTC()
            }
        }, activity.getString(R.string.common_text_btnConfirm), true)
    }

}
