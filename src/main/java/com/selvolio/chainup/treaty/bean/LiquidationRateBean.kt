/*
 * Carries a liquidation rate for one contract id, read from JSON through Gson.
 */
package com.selvolio.chainup.treaty.bean

import com.google.gson.annotations.SerializedName

data class LiquidationRateBean(
    @SerializedName("contractId")
    val contractId: String? = "",
    @SerializedName("liquidationRate")
    val liquidationRate: Double? = 0.0
)
