/*
 * Gives the whole recomputed history to the adapter via addFooterData and refreshes the chart. It
 * reads everything through outer.activity and ignores its own activity argument.
 */
package com.selvolio.chainup.new_version.activity

import com.selvolio.chainup.R
import com.selvolio.chainup.kline.view.KLineChartView

internal class HandlerKLineHistoryUiLambda(val outer:HandlerKLineHistoryLambda) : (MarketDetail4Activity) -> Unit {
    override fun invoke(it: MarketDetail4Activity) {
        outer.activity.adapter.addFooterData(outer.activity.klineData)
        outer.activity.findViewById<KLineChartView>(R.id.v_kline)?.startAnimation()
        outer.activity.findViewById<KLineChartView>(R.id.v_kline)?.refreshEnd()
    }
}
