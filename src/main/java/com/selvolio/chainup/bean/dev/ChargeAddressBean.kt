/*
 * Holds an address string and its QR code string as one immutable value.
 */
package com.selvolio.chainup.bean.dev

data class ChargeAddressBean (
    val addressStr: String,
    val addressQRCode: String
)
