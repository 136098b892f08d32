/*
 * Gson model holding hour and is_open, both strings defaulting to "0".
 */
package com.selvolio.chainup.new_version.bean

import com.google.gson.annotations.SerializedName

data class SafeWithdrawBea(
        @SerializedName("hour")
    var hour: String = "0",
        @SerializedName("is_open")
    var is_open: String = "0"
)
