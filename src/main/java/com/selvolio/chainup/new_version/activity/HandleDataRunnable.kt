/*
 * Adds one appended candle to the chart adapter, then starts the chart view's animation and calls
 * refreshEnd; both view calls are skipped when v_kline is not found.
 */
package com.selvolio.chainup.new_version.activity

import com.selvolio.chainup.R
import com.selvolio.chainup.kline.view.KLineChartView
import com.selvolio.chainup.new_version.kline.bean.KLineBean

internal class HandleDataRunnable(val outer:HandleDataLambda,private val kLineEntity:KLineBean) : Runnable {
    override fun run() {
        outer.activity.adapter.addItem(kLineEntity)
        outer.activity.findViewById<KLineChartView>(R.id.v_kline)?.startAnimation()
        outer.activity.findViewById<KLineChartView>(R.id.v_kline)?.refreshEnd()
    }

}
