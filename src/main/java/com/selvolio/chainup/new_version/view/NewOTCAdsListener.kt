/*
 * A single-method callback that passes a PersonAdsBean.AdList item to the implementer.
 */
package com.selvolio.chainup.new_version.view

import com.selvolio.chainup.bean.PersonAdsBean

/**
 * 个人广告列表的按钮点击，带上所在行的广告
 */
interface NewOTCAdsListener {
    fun setOTCClick(item: PersonAdsBean.AdList)
}
