/*
 * Gson-mapped referencePrice and paySymbol strings; both are non-null, defaulting to empty
 * strings.
 */
package com.selvolio.chainup.new_version.bean

import com.google.gson.annotations.SerializedName

data class ConsiderPriceBean(
    @SerializedName("referencePrice")
    val referencePrice: String = "",
    @SerializedName("paySymbol")
    val paySymbol: String = ""
)
