package com.selvolio.chainup.bean

import com.google.gson.annotations.SerializedName

/**
 * 余币宝转账额度
 */
data class DepositTransherBean(
    @SerializedName("depositBalance")
    var depositBalance: Double,
    @SerializedName("exchangeBalance")
    var exchangeBalance: Double
) {

}
