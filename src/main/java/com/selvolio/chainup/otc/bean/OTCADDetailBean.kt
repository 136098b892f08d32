/*
 * Holds one ad's terms, with prices and amounts kept as strings, plus the payments the ad accepts.
 */
package com.selvolio.chainup.otc.bean

/**
 * One OTC ad (otc/ad_detail).
 */
data class OTCADDetailBean(
        var advertId: Int = 0,
        var side: String = "",
        var coin: String = "",
        var payCoin: String = "",
        var price: String = "0",
        var volume: String = "0",
        var minTrade: String = "0",
        var maxTrade: String = "0",
        var limitTime: Int = 15,
        var payments: ArrayList<Payment> = arrayListOf()
) {
    /**
     * One accepted payment, with its key, title and icon address.
     */
    data class Payment(
            var key: String = "",
            var title: String = "",
            var icon: String = ""
    )
}
