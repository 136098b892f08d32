package com.selvolio.chainup.bean

/**
 * A line of the about page (common/about_us).
 */
data class AboutUSBean(
        var title: String = "",
        var content: String = ""
)
