package com.selvolio.chainup.new_version.bean

import com.google.gson.annotations.SerializedName

/**
 * 昨日成交额
 */
data class  HomepageDealBean(

    @SerializedName(value = "volume")
    val volume: String? = "",//成交额

    @SerializedName(value = "symbol")
    val symbol: String? = "",//币对符号


)
