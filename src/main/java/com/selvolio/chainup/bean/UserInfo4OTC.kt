package com.selvolio.chainup.bean

/**
 * A user as the OTC market shows them (otc/person_info).
 */
data class UserInfo4OTC(
        var uid: Int = 0,
        var nickName: String = "",
        var otcNickName: String = "",
        var authLevel: Int = 0,
        var mobileAuthStatus: Int = 0,
        var identity: Int = 0,
        var completeOrders: Int = 0,
        var complainNum: Int = 0,
        var sucComplainNum: Int = 0,
        var trustScore: Double = 0.0,
        var otcOrderAvePaidTime: Long = 0,
        var registerTime: Long = 0
)
