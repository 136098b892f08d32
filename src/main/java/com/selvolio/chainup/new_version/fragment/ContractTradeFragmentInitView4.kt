/*
 * Handles a click on the order-type control. It shows a bottom list of limit and market price. The
 * pick is stored in the fragment's priceType, the price views shown or hidden to match, and order
 * info reloaded.
 */
package com.selvolio.chainup.new_version.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.dialog.NewDialogUtils

//切换限价 市价 监听
internal class ContractTradeFragmentInitView4(val fragment: ContractTradeFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val context = fragment.context!!
        val orderTypes = arrayOf(fragment.context!!.getString(R.string.contract_action_limitPrice), fragment.context!!.getString(R.string.contract_action_marketPrice))
        // The preselected row is priceType - 1, so priceType 1 (limit) maps to row 0 and 2
        // (market) to row 1. The dialog is kept on the fragment so the callback can dismiss it.
        fragment.dialog = NewDialogUtils.showBottomListDialog(
            context,
            arrayListOf(*orderTypes),
            fragment.priceType - 1,
            object : NewDialogUtils.DialogOnclickListener {
                override fun clickItem(data: ArrayList<String>, item: Int) {
                    fragment.view!!.findViewById<TextView?>(R.id.tv_order_type)?.text = data[item]
                    fragment.dialog?.dismiss()
                    // Row 0 hides the market tip and shows the price input, and row 1 does the
                    // reverse. Any other index only changes the label.
                    when (item) {
                        0 -> {
                            fragment.priceType = 1
                            fragment.view!!.findViewById<SuperTextView?>(R.id.v_market_trade_tip)?.visibility = View.GONE
                            fragment.view!!.findViewById<LinearLayout?>(R.id.ll_price)?.visibility = View.VISIBLE
                        }
                        1 -> {
                            fragment.priceType = 2
                            fragment.view!!.findViewById<SuperTextView?>(R.id.v_market_trade_tip)?.visibility = View.VISIBLE
                            fragment.view!!.findViewById<LinearLayout?>(R.id.ll_price)?.visibility = View.GONE
                        }
                        else -> {
                        }
                    }
                    // This runs for every pick and passes null rather than the typed position.
                    fragment.getInitOrderInfo(null, fragment.currentLevel)
                }
            },
        )

    }

}
