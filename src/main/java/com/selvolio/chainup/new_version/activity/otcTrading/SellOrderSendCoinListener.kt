/*
 * Confirms, on the sell-order screen, that the coin is to be sent, using a confirmation dialog
 * that shows the payment method, payee name and total. Only on acceptance does it stop activity
 * work and move on to the pay-coin dialog.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import com.selvolio.chainup.util.BigDecimalUtils

class SellOrderSendCoinListener(private var activity: NewVersionSellOrderActivity,
                                private var bean: OTCOrderDetailBean)
    : CommonlyUsedButton.OnBottonListener {
    override fun bottonOnClick() {
        // The amount is the formatted totalPrice followed by paycoin. If no payment is selected,
        // the name is empty.
        NewDialogUtils.tradingOTCConfirm(
                activity, activity.getString(R.string.otc_action_confirmSendCoin_confirm), activity.peymentString,
                activity.selectPaymentBean?.userName ?: "",
                BigDecimalUtils.showSNormal(bean.totalPrice.toString()) + bean.paycoin, object : NewDialogUtils.DialogBottomListener {
            // Subscriptions and disposeTime are cleared before showPayCoinDialog, so earlier
            // activity work is stopped before the next step is shown.
            override fun sendConfirm() {
                activity.disposables.clear()
                activity.disposeTime()
                activity.showPayCoinDialog()
            }
        }, activity.getString(R.string.otc_action_confirmSendCoin))
    }

}
