package com.selvolio.chainup.bean

/**
 * A page of notices (notice/list).
 */
data class NewsData(
        var count: Int = 0,
        var newsList: ArrayList<HomePageData.News> = arrayListOf()
)
