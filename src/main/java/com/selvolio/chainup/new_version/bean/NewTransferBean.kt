/*
 * Wraps the list of other OTC account transfers parsed by Gson; the list starts empty rather than
 * null.
 */
package com.selvolio.chainup.new_version.bean

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class NewTransferBean(
    @SerializedName(value = "otcTransferList")
    val otcTransferList: ArrayList<OTCTransferList> = arrayListOf(),//otc账户的其他划转数据
) {

    /**
     * One transfer record; amount and createTime stay strings, and transactionType defaults to 1.
     */
    data class OTCTransferList(
        @SerializedName(value = "amount")
        val amount: String? = "",//otc账户其他划转数量
        @SerializedName(value = "createTime")
        val createTime: String? = "",//otc账户其他划转时间
        @SerializedName(value = "coinSymbol")
        val coinSymbol: String? = "",//币对名称
        @SerializedName(value = "transactionType")
        val transactionType: Int = 1,//划转类型  1:转入  2:转出
    )
}
