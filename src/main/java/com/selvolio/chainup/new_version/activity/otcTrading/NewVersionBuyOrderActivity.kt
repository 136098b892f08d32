/*
 * Buy side of the shared OTC order screen: fills the seller's name, payment and contact taps and
 * the buttons a buyer needs for the status the base class loaded. Marking paid, cancelling and
 * withdrawing a complaint all go through the base request helper, which re-reads the order on
 * success.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import kotlinx.android.synthetic.main.activity_new_version_otc_order.*

/**
 * 场外买单：卖家的收款方式、标记已付款、取消未付款的订单、申诉与撤销申诉。订单号由 ORDERID 传入
 */
class NewVersionBuyOrderActivity : NewVersionOTCOrderActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, which sets the layout these views come from; the send-coin
        // button belongs to the sell side.
        v_title.setTitle(getString(R.string.otc_buy_order))
        btn_send_coin.visibility = View.GONE
    }

    override fun initSide(bean: OTCOrderDetailBean) {
        tv_nick_name.text = getString(R.string.otc_seller) + " " + bean.seller.otcNickName
        ll_payment.setOnClickListener(BuyOrderPaymentClickListener(this, bean))
        tv_contact.setOnClickListener(BuyOrderContactClickListener(this, bean))

        // Status 1 is the only status that shows the pay confirmation and cancel controls.
        val unpaid = bean.status == 1
        btn_pay_confirm.visibility = if (unpaid) View.VISIBLE else View.GONE
        btn_pay_confirm.setTextContent(getString(R.string.otc_text_didPayConfirm))
        btn_pay_confirm.setListener(BuyOrderPayConfirmListener(this, bean))
        tv_cancel_order.visibility = if (unpaid) View.VISIBLE else View.GONE
        tv_cancel_order.setOnClickListener {
            NewDialogUtils.tradingOTCCancelOrder(this, object : NewDialogUtils.DialogBottomListener {
                override fun sendConfirm() {
                    cancelOrder4OTC()
                }
            })
        }
        btn_cancel_appeal.setListener(BuyOrderCancelAppealListener(this))
    }

    /**
     * 标记已付款，成功后重新读取订单
     */
    fun confirmPay2Buyer4OTC() {
        // Sends the selected payment method's id, null when the order listed none. On failure
        // confirmOrder is reset and the order re-read, so the countdown shows again while the
        // order is still unpaid.
        request(HttpClient.instance.confirmPay2Buyer4OTC(orderId, selectPaymentBean?.id), failed = {
            confirmOrder = false
            getOrderDetail4OTC()
        })
    }

    fun cancelOrder4OTC() {
        // The countdown is stopped first; a successful cancel re-reads the order, and that decides
        // whether a new one starts.
        disposeTime()
        request(HttpClient.instance.cancelOrder4OTC(orderId))
    }

    companion object {
        /**
         * Same key value as the sell side; the base onCreate reads the order id with this constant
         * for both.
         */
        const val ORDERID = "orderId"

        fun enter2(context: Context, orderId: String) {
            val intent = Intent(context, NewVersionBuyOrderActivity::class.java)
            intent.putExtra(ORDERID, orderId)
            context.startActivity(intent)
        }
    }
}
