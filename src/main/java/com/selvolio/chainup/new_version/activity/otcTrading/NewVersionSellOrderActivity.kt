/*
 * Sell side of the shared OTC order screen: fills the buyer's name, payment and contact taps, and
 * a send-coin button that opens a fund-password dialog whose entry is sent as the seller's
 * confirmation. Success sets confirmOrder before the base class re-reads the order, so no payment
 * countdown starts again.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.timmy.tdialog.TDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import kotlinx.android.synthetic.main.activity_new_version_otc_order.*

/**
 * 场外卖单：买家付款后确认收款并放币（资金密码），申诉与撤销申诉。订单号由 ORDERID 传入
 */
class NewVersionSellOrderActivity : NewVersionOTCOrderActivity() {

    // Kept so a successful confirmation can dismiss it; on failure it stays open for another try.
    private var payCoinDialog: TDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        v_title.setTitle(getString(R.string.otc_sell_order))
        // Pay confirmation and cancelling belong to the buy side.
        btn_pay_confirm.visibility = View.GONE
        tv_cancel_order.visibility = View.GONE
    }

    override fun initSide(bean: OTCOrderDetailBean) {
        tv_nick_name.text = getString(R.string.otc_buyer) + " " + bean.buyer.otcNickName
        ll_payment.setOnClickListener(SellOrderPaymentClickListener(this, bean))
        tv_contact.setOnClickListener(SellOrderContactClickListener(this, bean))

        // Send-coin shows only for status 2 or 5.
        btn_send_coin.visibility = if (bean.status == 2 || bean.status == 5) View.VISIBLE else View.GONE
        btn_send_coin.setTextContent(getString(R.string.otc_action_confirmSendCoin))
        btn_send_coin.setListener(SellOrderSendCoinListener(this, bean))
        btn_cancel_appeal.setListener(SellOrderCancelAppealListener(this))
    }

    /**
     * 输入资金密码放币
     */
    fun showPayCoinDialog() {
        payCoinDialog = NewDialogUtils.showPwdDialog(this, getString(R.string.otc_action_confirmSendCoin),
                getString(R.string.otc_text_fundPwd), object : NewDialogUtils.DialogBottomPwdListener {
            override fun returnContent(content: String) {
                confirmOrder2Seller4OTC(content)
            }
        })
    }

    fun confirmOrder2Seller4OTC(capitalPword: String) {
        // done runs before the re-read in request, so the reloaded order sees confirmOrder set and
        // the dialog is already closed.
        request(HttpClient.instance.confirmOrder2Seller4OTC(orderId, capitalPword), done = {
            confirmOrder = true
            payCoinDialog?.dismiss()
        })
    }

    companion object {
        /**
         * Same value as the buy side's key, which the base onCreate uses to read the id.
         */
        const val ORDERID = "orderId"

        fun enter2(context: Context, orderId: String) {
            val intent = Intent(context, NewVersionSellOrderActivity::class.java)
            intent.putExtra(ORDERID, orderId)
            context.startActivity(intent)
        }
    }
}
