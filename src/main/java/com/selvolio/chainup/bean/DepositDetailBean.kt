/*
 * Holds a deposit detail response: the outer bean wraps a list of deposit entries, each carrying a
 * symbol, total and unlocked amounts, start and expiry times, and a status code with its text.
 */
package com.selvolio.chainup.bean

import com.google.gson.annotations.SerializedName

data class DepositDetailBean(
    @SerializedName("depositList")
    var depositList: ArrayList<DepositBean>
) {
    data class DepositBean(
        @SerializedName("symbol")
        var symbol: String,
        @SerializedName("amount")
        var amount: Double,
        @SerializedName("unlocked_amount")
        var unlocked_amount: Double,
        @SerializedName("startDate")
        var startDate: Long, // 起存时间
        @SerializedName("expireDate")
        var expireDate: Long, // 到期时间
        @SerializedName("status")
        var status: Int,
        @SerializedName("statusText")
        var statusText: String
    )

}
