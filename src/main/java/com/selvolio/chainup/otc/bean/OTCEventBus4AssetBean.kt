package com.selvolio.chainup.otc.bean

/**
 * EventBus event: the OTC screens show this coin, on the buy (true) or sell side.
 */
data class OTCEventBus4AssetBean(
        var coin: String = "",
        var buyorsell: Boolean = true
)
