/*
 * Supplies a new KLineChartAdapter each time this function object is invoked.
 */
package com.selvolio.chainup.new_version.activity

import com.selvolio.chainup.new_version.kline.data.KLineChartAdapter

internal object ContractMarketDetailAdapterInit : () -> KLineChartAdapter {
    override fun invoke():KLineChartAdapter = KLineChartAdapter()
}
