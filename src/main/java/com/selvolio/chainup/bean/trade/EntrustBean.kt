package com.selvolio.chainup.bean.trade

import com.google.gson.annotations.SerializedName

//orderList  数据
data class EntrustBean(
    @SerializedName("baseCoinBalance")
    val baseCoinBalance: String? = "",
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("countCoinBalance")
    val countCoinBalance: String? = "",
    @SerializedName("minPrice")
    val minPrice: String? = "",
    @SerializedName("minVolume")
    val minVolume: String? = "",
    @SerializedName("orderList")
    val orderList: ArrayList<Order>? = arrayListOf(),
    @SerializedName("price")
    val price: String? = "",
    @SerializedName("pricePrecision")
    val pricePrecision: Int? = 0,
    @SerializedName("symbol")
    val symbol: String? = "",
    @SerializedName("volumePrecision")
    val volumePrecision: Int? = 0
)
