/*
 * Gson-mapped coin description: symbol, names, links, amounts, introduction text, and timestamps
 * as Long values beside a publishTimeStr string.
 */
package com.selvolio.chainup.new_version.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and absent JSON keys
 * keep these defaults; an explicit JSON null still yields null, which the nullable types allow.
 */
data class CoinIntroBean(
    @SerializedName("blockchainUrl")
    val blockchainUrl: String? = "",
    @SerializedName("coinSymbol")
    val coinSymbol: String? = "",
    @SerializedName("ctime")
    val ctime: Long? = 0,
    @SerializedName("currencyAmount")
    val currencyAmount: String? = "",
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("introduction")
    val introduction: String? = "",
    @SerializedName("mtime")
    val mtime: Long? = 0,
    @SerializedName("officialUrl")
    val officialUrl: String? = "",
    @SerializedName("publishAmount")
    val publishAmount: String? = "",
    @SerializedName("publishTime")
    val publishTime: Long? = 0,
    @SerializedName("publishTimeStr")
    val publishTimeStr: String? = "",
    @SerializedName("symbolName")
    val symbolName: String? = ""
)
