package com.selvolio.chainup.bean.otc

import com.selvolio.chainup.otc.bean.PaymentBean

/**
 * A page of OTC ads (otc/search).
 */
data class OTCCommdityBean(
        var count: Int = 0,
        var advertList: ArrayList<AdvertListBean> = arrayListOf()
) {
    data class AdvertListBean(
            var advertId: Int = 0,
            var userId: Int = 0,
            var otcNickName: String = "",
            var imageUrl: String = "",
            var loginStatus: Int = 0,
            var completeOrders: Int = 0,
            var creditGrade: Double = 0.0,
            var side: String = "",
            var sideText: String = "",
            var coin: String = "",
            var payCoin: String = "",
            var paySymbol: String = "",
            var price: String = "0",
            var volumeBalance: String = "0",
            var minTrade: String = "0",
            var maxTrade: String = "0",
            var payments: ArrayList<PaymentBean> = arrayListOf()
    )
}
