package com.selvolio.chainup.bean

/**
 * A term the user agrees to on registration (common/terms).
 */
data class TermsBean(
        var title: String = "",
        var content: String = "",
        var url: String = ""
)
