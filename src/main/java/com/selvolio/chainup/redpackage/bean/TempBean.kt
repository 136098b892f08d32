/*
 * Gson maps the JSON keys coin and money onto these two nullable strings.
 */
package com.selvolio.chainup.redpackage.bean

import com.google.gson.annotations.SerializedName

data class TempBean(
        @SerializedName("coin") val coin: String ? = "",
        @SerializedName("money") val money: String ? = ""
)
