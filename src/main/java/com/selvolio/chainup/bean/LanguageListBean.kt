package com.selvolio.chainup.bean

/**
 * A language the OTC screens offer; open marks the chosen one.
 */
data class LanguageListBean(
        var name: String = "",
        var open: Boolean? = false
)
