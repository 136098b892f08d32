/*
 * A no-argument function object that builds a new KLineChartAdapter each time it is invoked, so no
 * adapter is ever shared.
 */
package com.selvolio.chainup.new_version.activity

import com.selvolio.chainup.new_version.kline.data.KLineChartAdapter

object AdapterFactory : () -> KLineChartAdapter {
    override fun invoke(): KLineChartAdapter {
        return KLineChartAdapter()
    }
}
