/*
 * Fills the confirmation dialog for an OTC order step with values passed to the constructor.
 * bindView copies the button label, payment method, title, account name and amount into their
 * views. The buyOrSell flag then chooses the prompt and the three field captions: true gives the
 * buyer's reminder that payment is done, false gives the seller's reminder to send coin. Every
 * write goes through a nullable holder, so a null holder leaves the dialog untouched.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.R

class TradingOtcConfirmBindViewListener(
    private val rightString: String,
    private val payment: String,
    private val title:String,
    private val accountName:String,
    private val payAmount:String,
    private val buyOrSell: Boolean,
    private val context: Context
) : OnBindViewListener {
    /**
     * The payment type, title and content views are looked up through com.chainup.exchange.kk.R.
     * The other views use this module's R. Changing a layout id means checking which R class it
     * belongs to.
     */
    override fun bindView(holder: BindViewHolder?) {
        //右边按钮
        if (rightString.isNotEmpty() && null != holder) {
            holder.setText(R.id.tv_confirm, rightString)
        }

        //付款方式
        holder?.setText(com.chainup.exchange.kk.R.id.tv_payment_type, payment)
        //标题
        holder?.setText(com.chainup.exchange.kk.R.id.tv_title, title)
        //姓名
        holder?.setText(R.id.tv_account_name, accountName)
        //数量
        holder?.setText(R.id.tv_payment_amount, payAmount)

        // Both branches set a fixed button label on tv_confirm only when rightString is empty.
        if(buyOrSell){
            // Buyer side: the captions read payment term, payee and payment amount.
            holder?.setText(com.chainup.exchange.kk.R.id.tv_content, context.getString(R.string.otc_tip_remindBuyerClickDidPay))
            holder?.setText(R.id.tv_1_content, context.getString(R.string.noun_order_paymentTerm))
            holder?.setText(R.id.tv_2_content, context.getString(R.string.otc_text_payee))
            holder?.setText(R.id.tv_3_content, context.getString(R.string.otc_text_paymentAmount))
            if (rightString.isEmpty()) holder?.setText(R.id.tv_confirm, context.getString(R.string.common_text_btnConfirm))
        }else{
            // Seller side: the first and third captions differ from the buyer's (buyer payment
            // type, account amount). The payee caption is the same on both sides.
            holder?.setText(com.chainup.exchange.kk.R.id.tv_content, context.getString(R.string.otc_tip_remindSellerSendCoin))
            holder?.setText(R.id.tv_1_content, context.getString(R.string.common_text_paymentTypeBuyer))
            holder?.setText(R.id.tv_2_content, context.getString(R.string.otc_text_payee))
            holder?.setText(R.id.tv_3_content, context.getString(R.string.journalAccount_text_amount))
            if (rightString.isEmpty()) holder?.setText(R.id.tv_confirm, context.getString(R.string.otc_action_confirmSendCoin))
        }

    }
}
