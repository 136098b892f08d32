package com.selvolio.chainup.treaty.bean

/**
 * What an order of a contract may take: balance, price, lever and the costs per side.
 */
data class InitTakeOrderBean(
        var canUseBalance: String = "0",
        var price: String = "0",
        var level: String = "10",
        var orderPriceValue: String = "0",
        var buyOrderCost: String = "0",
        var sellOrderCost: String = "0"
)
