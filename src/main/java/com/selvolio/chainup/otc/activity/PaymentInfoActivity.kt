/*
 * Shows one payment method received as a parcelable PaymentBean extra. initView loads the icon and
 * title, then sets the labels and visibility by the bean's payment string. Bank transfer shows the
 * bank name and deposit branch and hides the QR section, while Alipay and WeChat show the account
 * and the QR section. Tapping the QR image opens ShowImageActivity with qrcodeImg. enter2 is the
 * launcher that puts the bean under the PAYMENT key.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.selvolio.chainup.R
import com.selvolio.chainup.otc.bean.PaymentBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.GlideUtils
import kotlinx.android.synthetic.main.activity_payment_info.*

class PaymentInfoActivity : NewBaseActivity() {

    var paymentBean: PaymentBean? = null
    var payment: Int = ALIPAY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_info)
        context = this
        initView()
    }

    fun initView() {
        paymentBean = intent?.getParcelableExtra(PAYMENT)
        GlideUtils.loadImage(context, paymentBean?.icon, iv_pay_icon)
        tv_payment.text = paymentBean?.title.toString()
        // Does nothing when the bean or its qrcodeImg is null.
        iv_pay_qrcodeImg.setOnClickListener { paymentBean?.qrcodeImg?.let { ShowImageActivity.enter2(context, it) } }
        // A null bean or any other payment string leaves the account fields and the bank and QR
        // sections as the layout defines them.
        when(paymentBean?.payment){
            "otc.payment.domestic.bank.transfer" -> {
                tv_username.text = paymentBean?.userName
                tv_account_title.text = getString(R.string.otc_bank_name)
                tv_pay_account.text = paymentBean?.bankName
                ll_bank4deposit.visibility = View.VISIBLE
                // Only the bank branch uses ll_bank4deposit; both wallet branches hide it.
                tv_bank4deposit.text = paymentBean?.bankOfDeposit ?: null
                rl_pay_qrcode.visibility = View.GONE
            }
            "otc.payment.alipay" -> {
                tv_username.text = paymentBean?.userName
                tv_account_title.text = getString(R.string.alipay_text_account)
                tv_pay_account.text = paymentBean?.account ?: null
                ll_bank4deposit.visibility = View.GONE
                rl_pay_qrcode.visibility = View.VISIBLE
            }
            "otc.payment.wxpay" -> {
                tv_username.text = paymentBean?.userName
                tv_account_title.text = getString(R.string.otc_text_wxID)
                tv_pay_account.text = paymentBean?.account ?: null
                ll_bank4deposit.visibility = View.GONE
                rl_pay_qrcode.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        val ALIPAY = 1
        val WECHATPAY = 2
        val BANKPAY = 3
        /**
         * Extra key written by enter2 and read back in initView.
         */
        val PAYMENT = "payment"
        fun enter2(context: Context, payment: PaymentBean){
            val intent = Intent(context, PaymentInfoActivity::class.java)
            intent.putExtra(PAYMENT, payment)
            context.startActivity(intent)
        }
    }
}
