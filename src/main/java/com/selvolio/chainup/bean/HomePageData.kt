package com.selvolio.chainup.bean

/**
 * Home page data; News is one notice.
 */
data class HomePageData(
        var newsList: ArrayList<News> = arrayListOf()
) {
    data class News(
            var id: Int = 0,
            var title: String = "",
            var topic: String = "",
            var mtime: String = "0",
            var httpUrl: String = ""
    )
}
