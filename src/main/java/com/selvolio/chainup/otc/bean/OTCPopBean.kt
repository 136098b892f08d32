package com.selvolio.chainup.otc.bean

/**
 * An entry of the OTC options menu.
 */
data class OTCPopBean(
        var title: String = "",
        var icon: Int = 0
)
