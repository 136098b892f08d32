/*
 * Holds an account snapshot as plain data classes: UserInfo nests auth state, the user record, a
 * notice, and lists of open markets and coins. Only generated data-class members exist, and any
 * property without a default must be passed at construction.
 */
package com.selvolio.chainup.bean

/**
 * auth, user and notice have no defaults and must always be supplied; each instance gets its own
 * empty ArrayList for both lists when they are omitted.
 */
data class UserInfo(
    var auth: Auth,
    var open_markets: MutableList<OpenMarket> = ArrayList(),
    val user: User,
    var open_coins: MutableList<OpenCoin> = ArrayList(),
    var notice: Notice
) {

    data class Auth(
        var level: Int,
        var status_msg: String = "",
        var type: String = "",
        var click: String = "",
        var status: Int
    )

    /**
     * Omitted numeric limits default to 0f.
     */
    data class OpenMarket(
        var symbol: String = "",
        var limit_min: Float = 0f,
        var market_sell_min: Float = 0f,
        var market_buy_min: Float = 0f
    )

    /**
     * invite_code is the only val here, so changing it needs copy().
     */
    data class User(
        var uid: Int,
        var mobile: String = "",
        var email: String = "",
        var username: String = "",
        var mobile_authenticator_status: Int,
        var google_authenticator_status: Int,
        var exchange_verify: Int,
        var countrycode: String = "",
        var capital_status: Int,
        val invite_code: String = ""
    )

    data class OpenCoin(
        var symbol: String = "",
        var withdraw_one_max: Float = 0f,
        var withdraw_one_min: Float = 0f
    )

    data class Notice(
        var title: String = ""
    )

}
