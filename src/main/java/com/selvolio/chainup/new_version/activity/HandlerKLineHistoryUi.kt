/*
 * UI-thread step after the history parse: it appends the parsed bars to the chart adapter, then
 * animates the chart and ends its refresh.
 */
package com.selvolio.chainup.new_version.activity

import com.selvolio.chainup.R
import com.selvolio.chainup.kline.view.KLineChartView

internal class HandlerKLineHistoryUi(private val task:HandlerKLineHistoryTask) : (ContractMarketDetailActivity) -> Unit{
    override fun invoke(it: ContractMarketDetailActivity) {
        // klineData was assigned by HandlerKLineHistoryTask before this step was queued.
        task.activity.adapter.addFooterData(task.activity.klineData)
        task.activity.findViewById<KLineChartView>(R.id.v_kline)?.startAnimation()
        task.activity.findViewById<KLineChartView>(R.id.v_kline)?.refreshEnd()
    }
}
