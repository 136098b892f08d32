package com.selvolio.chainup.bean

/**
 * EventBus event: the fund screen reloads its balances.
 */
data class RefreshFundBean(
        var name: String = ""
)
