package com.selvolio.chainup.bean.trade

import java.io.Serializable

/**
 * A spot order (in EntrustBean.orderList). side "BUY" or "SELL"; type 1 limit, 2 market;
 * status 0 init, 1 new, 2 filled, 3 partly filled, 4 cancelled, 5 pending cancel.
 */
data class Order(
        var id: Int? = 0,
        var side: String = "",
        var type: Int = 1,
        var baseCoin: String = "",
        var countCoin: String = "",
        var price: String = "0",
        var volume: String = "0",
        var dealVolume: String = "0",
        var remainVolume: String = "0",
        var avgPrice: String = "0",
        var totalPrice: String = "0",
        var status: Int = 0,
        var statusText: String = "",
        var createdAt: String = "",
        var timeLong: Long = 0
) : Serializable
