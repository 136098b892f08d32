/*
 * Parses one websocket message on the Anko async thread and routes it by channel. Depth messages
 * for the fragment's current symbol become a TransactionData with both ask and buy levels sorted,
 * and are then stored on the fragment and drawn on the UI thread. The current symbol's 24-hour
 * ticker messages become a Tick. Its close price is cut to the contract's precision, posted
 * through ContractFragment.liveData4ClosePrice and written into the price field unless the user is
 * editing. Messages without a "tick" object are dropped before any channel check.
 */
package com.selvolio.chainup.new_version.fragment

import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import com.meldebex.news.util.JsonUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.TransactionData
import com.selvolio.chainup.manager.Contract2PublicInfoManager
import com.selvolio.chainup.util.WsLinkUtils
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class ContractTradeDataTask(val fragment: ContractTradeFragment, val data: String) : Function1<AnkoAsyncContext<ContractTradeFragment>, Unit> {
    override fun invoke(it: AnkoAsyncContext<ContractTradeFragment>) {
        val json = JSONObject(data)
        val tickJson = json.optJSONObject("tick") ?: return
        // currentSymbol must be set, or the !! throws; the channel is matched against the depth
        // link built from the lowercased symbol.
        if (json.getString("channel") == WsLinkUtils.getDepthLink(fragment.currentSymbol!!.toLowerCase()).channel) {
            if (tickJson.has("buys")) {
                Log.d(fragment.getTAG(), "=====深度=====${data}")
                val transactionData = JsonUtils.jsonToBean(data, TransactionData::class.java)
                // The comparator compares o1 to o, so levels sort by their first element in
                // descending order, e.g. 99, 101, 100.5 becomes 101, 100.5, 99.
                transactionData?.tick?.asks?.sortWith(Comparator { o, o1 -> o1[0].asDouble.compareTo(o[0].asDouble) })
                transactionData?.tick?.buys?.sortWith(Comparator { o, o1 -> o1[0].asDouble.compareTo(o[0].asDouble) })
                Log.d(fragment.getTAG(), "========111=====${transactionData?.tick?.asks}")
                // The fragment field and the depth view are updated together on the UI thread, so
                // the cached data always matches what was drawn.
                it.uiThread {
                    fragment.transactionData = transactionData
                    fragment.refreshDepthView(transactionData)
                }
            }
        } else {
            Log.d(fragment.getTAG(), "=====24H行情=====${data}")
            // Every non-depth message is logged, but only the current symbol's 24-hour ticker
            // channel is handled.
            if (json.getString("channel") == WsLinkUtils.tickerFor24HLink(fragment.currentSymbol!!.toLowerCase(), false, true)) {
                val tick = JsonUtils.jsonToBean(tickJson.toString(), QuotesData.Tick::class.java)
                // Ticks with an empty volume are ignored, leaving the price field and the live
                // data untouched.
                if (TextUtils.isEmpty(tick.vol)) {
                    return
                }
                it.uiThread {
                    fragment.view!!.findViewById<TextView>(R.id.tv_close_price)?.text = "--"
                    // Falls back to 2 decimals when no current contract is set.
                    val close = Contract2PublicInfoManager.cutValueByPrecision(tick.close, fragment.currentContract?.pricePrecision ?: 2)

                    // Posts a one-entry map from the cut close price to the tick's rose value.
                    ContractFragment.liveData4ClosePrice.postValue(hashMapOf(close to tick.rose))
                    // The price field is not overwritten while the user is editing; the cursor is
                    // moved to the end, or 0 when the text is null.
                    if (!fragment.isEditMode) {
                        fragment.view!!.findViewById<EditText>(R.id.et_price)?.setText(close)
                        fragment.view!!.findViewById<EditText>(R.id.et_price)?.setSelection(fragment.view!!.findViewById<EditText>(R.id.et_price)?.text?.length?:0)
                    }

                }
            }
        }
    }
}
