/*
 * Loads K-line history from a JSON reply on a background thread. Gson parses the "data" array into
 * klineData, and DataManager.calculate runs over it. HandlerKLineHistoryUiLambda then hands the
 * list to the adapter on the UI thread, and after that a request for the newest K-line is sent
 * over the socket.
 */
package com.selvolio.chainup.new_version.activity

import com.google.gson.GsonBuilder
import com.selvolio.chainup.new_version.kline.data.DataManager
import com.selvolio.chainup.util.WsLinkUtils
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject

internal class HandlerKLineHistoryLambda(val activity: MarketDetail4Activity, private val data:String) : (AnkoAsyncContext<MarketDetail4Activity>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<MarketDetail4Activity>) {
        val json = JSONObject(data)
        val type = KLineHistoryListType().type
        val gson = GsonBuilder().setPrettyPrinting().create()
        // Assigning here replaces klineData outright, so any entries added to the previous list
        // are discarded.
        activity.klineData = gson.fromJson(json.getJSONArray("data").toString(), type)
        //计算数据
        DataManager.calculate(activity.klineData)
        //更新数据
        receiver.uiThread(HandlerKLineHistoryUiLambda(this))
        //获取最新的K线数据
        activity.sendMsg(WsLinkUtils.getKlineNewLink(activity.coinMapBean.symbol, activity.curTime).json)
    }
}
