package com.selvolio.chainup.bean.dev

/**
 * A notice of the notice list.
 */
data class NoticeBean(
        var id: Int = 0,
        var title: String = "",
        var timeLong: Long = 0
) {
    /**
     * One row of the notice list, as NoticeAdapter shows it.
     */
    data class NoticeInfo(
            var id: Int = 0,
            var title: String = "",
            var timeLong: Long = 0
    )
}
