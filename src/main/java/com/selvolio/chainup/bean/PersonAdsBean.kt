/*
 * Models a user's ads, each with its coin, side, price, volume, trade limits and payment methods.
 */
package com.selvolio.chainup.bean

/**
 * A user's OTC ads.
 */
data class PersonAdsBean(
        var adList: ArrayList<AdList> = arrayListOf()
) {
    data class AdList(
            var advertId: Int = 0,
            var coin: String = "",
            var side: String = "",
            var price: String = "0",
            var volume: String = "0",
            var minTrade: String = "0",
            var maxTrade: String = "0",
            var payments: ArrayList<Payments> = arrayListOf()
    )

    /**
     * One payment method of an ad.
     */
    data class Payments(
            var key: String = "",
            var title: String = "",
            var icon: String = ""
    )
}
