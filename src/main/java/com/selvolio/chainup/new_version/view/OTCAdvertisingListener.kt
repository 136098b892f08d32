/*
 * A single-method callback that passes an OTCCommdityBean.AdvertListBean item to the implementer.
 */
package com.selvolio.chainup.new_version.view

import com.selvolio.chainup.bean.otc.OTCCommdityBean

/**
 * 交易大厅广告的买卖按钮点击，带上所在行的广告
 */
interface OTCAdvertisingListener {
    fun setOTCClick(item: OTCCommdityBean.AdvertListBean)
}
