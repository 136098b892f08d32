/*
 * Background step of the kline history load. It parses the history JSON into activity.klineData
 * and runs DataManager.calculate on it. It then queues HandlerKLineHistoryUi on the UI thread and
 * sends the new-kline link for the current contract.
 */
package com.selvolio.chainup.new_version.activity

import com.google.gson.GsonBuilder
import com.selvolio.chainup.new_version.kline.data.DataManager
import com.selvolio.chainup.util.WsLinkUtils
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject

internal class HandlerKLineHistoryTask(val activity: ContractMarketDetailActivity,private val json:String):(AnkoAsyncContext<ContractMarketDetailActivity>)->Unit{
    override fun invoke(asyncContext: AnkoAsyncContext<ContractMarketDetailActivity>) {
        val obj = JSONObject(json)
        val type = KLineHistoryListType().type
        val gson = GsonBuilder().setPrettyPrinting().create()
        // Reads only the "data" array; a missing key makes getJSONArray throw JSONException.
        activity.klineData = gson.fromJson(obj.getJSONArray("data").toString(), type)
        // Runs before the UI step is queued, so the adapter receives already calculated bars.
        DataManager.calculate(activity.klineData)
        asyncContext.uiThread(HandlerKLineHistoryUi(this))
        // An absent contract or symbol gives an empty symbol string.
        WsLinkUtils.getKlineNewLink(activity.currentContract?.symbol?.toLowerCase() ?: "", activity.curTime).json.apply {
            activity.sendMsg(this)
        }
    }
}
