/*
 * Holds an order-list response: a count and an orderList of Order. Prices and volumes stay strings
 * as received, and every field has a default.
 */
package com.selvolio.chainup.treaty.bean

/**
 * Open orders of a contract (contract/order_list).
 */
data class ActiveOrderListBean(
        var count: Int = 0,
        var orderList: ArrayList<Order> = arrayListOf()
) {
    /**
     * ContractCurrentEntrustOrderAdapter labels rows by status and side, and DealtFragment keeps
     * only status 2. A side of "BUY" reads as buy, and any other value as sell.
     */
    data class Order(
            var orderId: String = "",
            var contractId: String = "",
            var baseSymbol: String = "",
            var quoteSymbol: String = "",
            var side: String = "",
            var type: Int = 1,
            var status: Int = 0,
            var price: String = "0",
            var volume: String = "0",
            var dealVolume: String = "0",
            var undealVolume: String = "0",
            var avgPrice: String = "0",
            var orderPriceValue: String = "0",
            var pricePrecision: Int? = 4,
            var valuePrecision: Int? = 4,
            var ctime: String = ""
    )
}
