/*
 * Pairs an index price with a tag price, both Double and defaulting to 0.0.
 */
package com.selvolio.chainup.treaty.bean

import com.google.gson.annotations.SerializedName

data class TagPriceBean(
    @SerializedName("indexPrice")
    val indexPrice: Double? = 0.0,
    @SerializedName("tagPrice")
    val tagPrice: Double? = 0.0
)
