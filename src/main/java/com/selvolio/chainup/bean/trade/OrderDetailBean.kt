package com.selvolio.chainup.bean.trade

import com.google.gson.annotations.SerializedName

data class OrderDetailBean(


        @SerializedName("trade_list")
        val tradeList: List<Trade> = emptyList(),
        @SerializedName("count")
        val count: Int
){
        /**
         * Every parameter has a default, so Kotlin makes a no-arg constructor that Gson can call,
         * which leaves absent keys at "" or 0.
         */
        data class Trade(
                @SerializedName("volume")
                val volume:String="",
                @SerializedName("side")
                val side:String="",
                @SerializedName("feeCoin")
                val feeCoin:String="",
                @SerializedName("time_long")
                val timeLong:Long=0,
                @SerializedName("price")
                val price:String="",
                @SerializedName("fee")
                val fee:String="",
                @SerializedName("ctime")
                val ctime:String="",
                @SerializedName("deal_price")
                val dealPrice:String="",
                @SerializedName("id")
                val id:Int=0
        )


}
