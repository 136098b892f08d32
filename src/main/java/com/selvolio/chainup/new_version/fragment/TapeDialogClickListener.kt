/*
 * Opens the order-book display mode picker when its button is clicked. The dialog offers three
 * localized options, has fragment.tapeLevel preselected and is kept on the fragment so the item
 * callback can dismiss it. The chosen index becomes the new tapeLevel. Index 0 shows both the buy
 * and sell price lists, 1 shows only buys and 2 shows only sells. Each choice sets the tape icon
 * and re-initializes the depth view, then redraws it from the cached depth data and logs how long
 * the redraw took.
 */
package com.selvolio.chainup.new_version.fragment

import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.utils.ColorUtil

class TapeDialogClickListener(val fragment: ContractTradeFragment): View.OnClickListener {
    override fun onClick(p0: View?) {
        val strings = arrayListOf(
                fragment.context!!.getString(R.string.contract_text_defaultMarket),
                fragment.context!!.getString(R.string.contract_text_buyMarket),
                fragment.context!!.getString(R.string.contract_text_sellMarket)
        )
        // The option order must match the indexes handled below: 0 default, 1 buy, 2 sell.
        fragment.tapeDialog = NewDialogUtils.showBottomListDialog(fragment.context!!, strings, fragment.tapeLevel, object : NewDialogUtils.DialogOnclickListener {
            override fun clickItem(data: ArrayList<String>, item: Int) {
                fragment.tapeDialog?.dismiss()
                fragment.tapeLevel = item
                // An index outside 0–2 only updates tapeLevel, but the redraw below still runs.
                when (item) {
                    0 -> {
                        fragment.view!!.findViewById<LinearLayout>(R.id.ll_buy_price)?.setVisibility(View.VISIBLE)
                        fragment.view!!.findViewById<LinearLayout>(R.id.ll_sell_price)?.setVisibility(View.VISIBLE)
                        ColorUtil.setTapeIcon(fragment.view!!.findViewById<ImageButton>(R.id.ib_tape), 0)
                        // Both sides are shown, so initDepthView uses its default row count.
                        fragment.initDepthView()
                    }
                    1 -> {
                        fragment.view!!.findViewById<LinearLayout>(R.id.ll_buy_price)?.setVisibility(View.VISIBLE)
                        fragment.view!!.findViewById<LinearLayout>(R.id.ll_sell_price)?.setVisibility(View.GONE)
                        ColorUtil.setTapeIcon(fragment.view!!.findViewById<ImageButton>(R.id.ib_tape), 1)
                        // A one-sided book is re-initialized with 10 rows.
                        fragment.initDepthView(10)
                    }
                    2 -> {
                        fragment.view!!.findViewById<LinearLayout>(R.id.ll_buy_price)?.setVisibility(View.GONE)
                        fragment.view!!.findViewById<LinearLayout>(R.id.ll_sell_price)?.setVisibility(View.VISIBLE)
                        ColorUtil.setTapeIcon(fragment.view!!.findViewById<ImageButton>(R.id.ib_tape), 2)
                        fragment.initDepthView(10)
                    }
                }
                // The two timestamps bracket the redraw so its duration in milliseconds is logged.
                val currentTimeMillis = System.currentTimeMillis()
                Log.d(fragment.getTAG(), "date=====${currentTimeMillis}======")
                // Redraws from the transactionData cached by ContractTradeDataTask, so the new
                // layout fills at once; it is null until the first depth message arrives.
                fragment.refreshDepthView(fragment.transactionData)
                Log.d(fragment.getTAG(), "date========${System.currentTimeMillis()-currentTimeMillis}=====")
            }

        })
    }

}
