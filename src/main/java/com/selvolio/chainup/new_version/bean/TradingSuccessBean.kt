/*
 * Gson model holding only coinName, a nullable string defaulting to empty.
 */
package com.selvolio.chainup.new_version.bean

import com.google.gson.annotations.SerializedName

data class TradingSuccessBean(
    @SerializedName("coinName")
    val coinName: String? = ""

)
