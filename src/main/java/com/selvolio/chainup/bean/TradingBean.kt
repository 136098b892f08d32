package com.selvolio.chainup.bean

/**
 * EventBus event asking the main screen to switch tab: position is the target (e.g. 1 trade,
 * 1001 spot asset, 1002 OTC with the coin in content).
 */
data class TradingBean(
        var position: Int = 0,
        var content: String = ""
)
