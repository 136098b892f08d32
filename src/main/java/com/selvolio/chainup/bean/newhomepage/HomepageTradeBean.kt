/*
 * Holds one market row for the homepage trade list, each field filled by Gson from its same-named
 * JSON key.
 */
package com.selvolio.chainup.bean.newhomepage

import com.google.gson.annotations.SerializedName

/**
 * Most text fields default to "--" as a placeholder; close, name, symbol and volume default to
 * empty.
 */
data class HomepageTradeBean (

        @SerializedName("amount")
        var amount : String ="--",
        @SerializedName("vol")
        var vol : String ="--",//成交额
        @SerializedName("high")
        var high : String ="--",//最高额
        @SerializedName("low")
        var low : String ="--",//最低额
        @SerializedName("rose")
        var rose : Float =0f,//日涨幅
        @SerializedName("close")
        var close : String ="",//当前价
        @SerializedName("open")
        var open : String ="--",//开盘价
        @SerializedName("name")
        var name : String = "",
        @SerializedName("symbol")
        @get:JvmName("symbolValue")
        var symbol : String = "",
        @SerializedName("volume")
        var volume : String = "",
        @SerializedName("checkout")
        var checkout : Boolean = true
) {
    /**
     * The property getter is renamed symbolValue so this getSymbol doesn't clash with it on the
     * JVM.
     */
    fun getSymbol() = symbol
}
