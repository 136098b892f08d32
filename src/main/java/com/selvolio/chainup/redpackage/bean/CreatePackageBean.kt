package com.selvolio.chainup.redpackage.bean

/**
 * A red package just made, with what its share card shows.
 */
data class CreatePackageBean(
        var packetSn: String = "",
        var coinSymbol: String = "",
        var nickName: String = "",
        var shareUrl: String = "",
        var background: String = ""
)
