package com.selvolio.chainup.bean.dev

/**
 * A notice of the notice list.
 */
data class NoticeBean(
        var id: Int = 0,
        var title: String = "",
        var timeLong: Long = 0
)
