/*
 * A count together with the list of red packets the user sent.
 */
package com.selvolio.chainup.redpackage.bean

/**
 * Red packages the user sent.
 */
data class GrantRedPackageListBean(
        var count: Int = 0,
        var mapList: ArrayList<RedPacket> = arrayListOf()
) {
    /**
     * One sent packet; its amount is a string and stime is a Long.
     */
    data class RedPacket(
            var id: Int = 0,
            var type: Int = 0,
            var coinSymbol: String = "",
            var amount: String = "0",
            var status: Int = 0,
            var redPacketAllCount: Int = 0,
            var redPacketGetCount: Int = 0,
            var stime: Long = 0
    )
}
