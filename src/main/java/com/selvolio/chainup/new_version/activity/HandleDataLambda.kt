/*
 * Turns one pushed tick from a JSON message into a KLineBean and merges it into the activity's
 * klineData inside an Anko async block. After the list changes, DataManager.calculate is given the
 * whole list, and the chart adapter is updated on the UI thread. A replace does this inline, and
 * an append goes through HandleDataRunnable.
 */
package com.selvolio.chainup.new_version.activity

import android.util.Log
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import com.selvolio.chainup.new_version.kline.data.DataManager
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.json.JSONObject
import java.math.BigDecimal

/**
 * jsonObj.element must hold a JSONObject that contains a "tick" object; otherwise the cast or the
 * null tick throws before the try block is reached.
 */
internal class HandleDataLambda(val activity: MarketDetail4Activity, private val jsonObj:Ref.ObjectRef<Any?>) : (AnkoAsyncContext<MarketDetail4Activity>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<MarketDetail4Activity>) {
        val kLineEntity = KLineBean()
        val tick = (jsonObj.element as JSONObject).optJSONObject("tick")
        kLineEntity.id = tick.optLong("id")
        // Each price and the volume are read as strings, parsed through BigDecimal, then narrowed
        // to Float. These parses sit outside the try, so a non-numeric field throws out of the
        // block.
        kLineEntity.openPrice = BigDecimal(tick.optString("open")).toFloat()
        kLineEntity.closePrice =BigDecimal(tick.optString("close")).toFloat()
        kLineEntity.highPrice =BigDecimal(tick.optString("high")).toFloat()
        kLineEntity.lowPrice =BigDecimal(tick.optString("low")).toFloat()
        kLineEntity.volume =BigDecimal(tick.optString("vol")).toFloat()

        Log.d(activity.getTAG(),"===123:===="+kLineEntity.id+",: == "+tick.optLong("id"))
        try {
            //与最后一条id相同则替换，否则追加
            if (activity.klineData.last().id == tick.optLong("id")){
                Log.d("======calculate======","重复")
                // On this path the replace, the recalculation and changeItem all run together on
                // the UI thread.
                activity.runOnUiThread {
                    activity.klineData[activity.klineData.lastIndex] = kLineEntity
                    DataManager.calculate(activity.klineData)
                    activity.adapter.changeItem(activity.klineData.lastIndex,kLineEntity)
                }
            }else{
                Log.d("======calculate======","新加")
                // On this path the list is changed and recalculated on the background thread, and
                // only the adapter work is posted.
                activity.klineData.add(kLineEntity)
                DataManager.calculate(activity.klineData)
                // Appending touches views, so it is posted to the UI thread. The in-place change
                // above is posted to the UI thread as well.
                activity.runOnUiThread(HandleDataRunnable(this,kLineEntity))

            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
