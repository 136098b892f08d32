/*
 * Lets the user switch the order between the two price types offered in a bottom list dialog, and
 * reshapes the trade form to match. The dialog opens with tradeView.priceType preselected. Picking
 * an entry sets the order type label, dismisses the dialog and stores the new priceType. It then
 * toggles the price, converted-price and amount rows and picks the volume hint and unit label by
 * transactionType. Finally it refreshes the available balance and posts the type to
 * CVCTradeFragment.liveData4PriceType.
 */
package com.selvolio.chainup.new_version.view.depth

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.fragment.CVCTradeFragment

internal class PriceTypeClickListener(private val tradeView: TradeView, private val context: Context) : View.OnClickListener {
    override fun onClick(view: View) {
        val dropDownList = arrayListOf<String>(context.getString(R.string.contract_action_limitPrice), context.getString(R.string.contract_action_marketPrice))
        // The dialog is kept on tradeView so the item callback, which runs later, can dismiss it
        // through the same reference.
        tradeView.dialog = NewDialogUtils.showBottomListDialog(context, dropDownList, tradeView.priceType, object : NewDialogUtils.DialogOnclickListener {
            override fun clickItem(data: ArrayList<String>, item: Int) {
                tradeView.findViewById<TextView>(R.id.tv_order_type)?.text = data[item]
                tradeView.dialog?.dismiss()
                // The index follows dropDownList order, so 0 is the first entry and 1 the second.
                // The label text and dismiss above run for any index.
                when (item) {
                    0 -> {
                        tradeView.priceType = 0
                        tradeView.findViewById<SuperTextView>(R.id.v_market_trade_tip)?.visibility = View.GONE
                        tradeView.findViewById<LinearLayout>(R.id.ll_price)?.visibility = View.VISIBLE
                        // 限价显示折合价格
                        tradeView.findViewById<TextView>(R.id.tv_convert_price)?.visibility = View.VISIBLE
                        // 限价显示交易额
                        tradeView.findViewById<LinearLayout>(R.id.ll_transaction)?.visibility = View.VISIBLE
                        // In the limit branch both sides show coinName as the unit label; only the
                        // volume hint differs.
                        if (tradeView.transactionType == 0) {
                            tradeView.findViewById<EditText>(R.id.et_volume)?.hint = context.getString(R.string.transaction_tip_buyVolume)
                            tradeView.findViewById<SuperTextView>(R.id.tv_coin_name)?.text = tradeView.coinName
                        } else {
                            tradeView.findViewById<EditText>(R.id.et_volume)?.hint = context.getString(R.string.common_text_sellVolume)
                            tradeView.findViewById<SuperTextView>(R.id.tv_coin_name)?.text = tradeView.coinName
                        }
                        tradeView.getAvailableBalance()
                        CVCTradeFragment.liveData4PriceType.postValue(0)

                    }
                    1 -> {
                        tradeView.priceType = 1
                        tradeView.findViewById<SuperTextView>(R.id.v_market_trade_tip)?.visibility = View.VISIBLE
                        // The price row is GONE and takes no space, while the converted-price and
                        // amount rows are INVISIBLE and keep their layout space.
                        tradeView.findViewById<LinearLayout>(R.id.ll_price)?.visibility = View.GONE
                        // 市价不显示折合价格
                        tradeView.findViewById<TextView>(R.id.tv_convert_price)?.visibility = View.INVISIBLE
                        // 市价不显示交易总额
                        tradeView.findViewById<LinearLayout>(R.id.ll_transaction)?.visibility = View.INVISIBLE
                        // For transactionType 0 the volume field takes the trade-sum hint and its
                        // unit label switches to marketName. Otherwise it stays on coinName with
                        // the sell-volume hint.
                        if (tradeView.transactionType == 0) {
                            tradeView.findViewById<EditText>(R.id.et_volume)?.hint = context.getString(R.string.transaction_text_tradeSum)
                            tradeView.findViewById<SuperTextView>(R.id.tv_coin_name)?.text = tradeView.marketName
                        } else {
                            tradeView.findViewById<EditText>(R.id.et_volume)?.hint = context.getString(R.string.common_text_sellVolume)
                            tradeView.findViewById<SuperTextView>(R.id.tv_coin_name)?.text = tradeView.coinName
                        }
                        // postValue may be called from any thread. It delivers to observers later
                        // on the main thread, not during this click.
                        CVCTradeFragment.liveData4PriceType.postValue(1)
                        tradeView.getAvailableBalance() // 切换到市价后要更新可用
                    }
                }
            }
        })
    }
}
