/*
 * Holds one order, with its amounts as strings, both parties and its payments. OTCOrderAdapter and
 * OTCOrderFragment tell buy from sell by comparing buyer.uid with the logged-in user's id.
 */
package com.selvolio.chainup.otc.bean

/**
 * One OTC order (otc/order_detail). status: 1 waiting for payment, 2 paid, 3 done,
 * 4 cancelled, 5 complained.
 */
data class OTCOrderDetailBean(
        var sequence: String = "",
        var status: Int = 0,
        var coin: String = "",
        var paycoin: String = "",
        var price: String = "0",
        var volume: String = "0",
        var totalPrice: String = "0",
        var ctime: Long = 0,
        var payTime: String = "0",
        var limitTime: Int = 0,
        var isTwoMin: Int = 0,
        var complainCommand: String = "",
        private var isComplainUser: Int = 0,
        var buyer: User = User(),
        var seller: User = User(),
        var payment: ArrayList<PaymentBean> = arrayListOf()
) {
    /**
     * The field is private, so this function is its only reader outside the class.
     */
    fun isComplainUser() = isComplainUser

    /**
     * One party to the order; the same type serves for both buyer and seller.
     */
    data class User(
            var uid: Int = 0,
            var otcNickName: String = "",
            var countryCode: String = "",
            var mobileNumber: String = "",
            var email: String = ""
    )
}
