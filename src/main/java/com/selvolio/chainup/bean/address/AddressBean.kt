package com.selvolio.chainup.bean.address

/**
 * A withdraw address of a coin.
 */
data class AddressBean(
        var id: Int = 0,
        var symbol: String = "",
        var address: String = "",
        var label: String = ""
)
