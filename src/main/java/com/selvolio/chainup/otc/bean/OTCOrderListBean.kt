package com.selvolio.chainup.otc.bean

/**
 * A page of my OTC orders (otc/order_list), newest first.
 */
data class OTCOrderListBean(
        var count: Int = 0,
        var orderList: ArrayList<OTCOrderDetailBean> = arrayListOf()
)
