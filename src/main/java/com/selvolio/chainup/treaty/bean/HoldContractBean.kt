/*
 * Holds one held contract position as Gson parses it from JSON, with each property bound to its
 * key by SerializedName; nothing here computes or checks values.
 */
package com.selvolio.chainup.treaty.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter is nullable and has a default, so Kotlin also emits a no-argument constructor,
 * and keys absent from the JSON keep these defaults.
 */
data class HoldContractBean(
    @SerializedName("avgPrice")
    val avgPrice: Double? = 0.0,
    @SerializedName("contractId")
    val contractId: Int? = 0,
    @SerializedName("contractName")
    val contractName: String? = "",
    @SerializedName("multiplier")
    val multiplier: Int? = 0,
    @SerializedName("quoteSymbol")
    val quoteSymbol: String? = "",
    @SerializedName("contractType")
    val contractType: Int? = 0,
    @SerializedName("contractSeries")
    val contractSeries: String? = "",
    @SerializedName("settleTime")
    val settleTime: String? = "",
    @SerializedName("realisedAmount")
    val realisedAmount: Double? = 0.0,
    @SerializedName("side")
    val side: String? = "",
    @SerializedName("symbol")
    val symbol: String? = "",
    @SerializedName("unrealisedAmount")
    val unrealisedAmount: Double? = 0.0,
    @SerializedName("volume")
    val volume: Int? = 0
)
