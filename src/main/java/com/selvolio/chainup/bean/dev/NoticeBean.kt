package com.selvolio.chainup.bean.dev

/**
 * A notice of the notice list; a page of the list (notice/notice_info_list) has count and noticeInfoList.
 */
data class NoticeBean(
        var id: Int = 0,
        var title: String = "",
        var timeLong: Long = 0,
        var count: Int = 0,
        var noticeInfoList: ArrayList<NoticeInfo> = arrayListOf()
) {
    /**
     * One row of the notice list, as NoticeAdapter shows it.
     */
    data class NoticeInfo(
            var id: Int = 0,
            var title: String = "",
            var timeLong: Long = 0,
            var httpUrl: String = ""
    )
}
