/*
 * Holds a dealer's profile as Gson reads it from JSON, with each property bound by SerializedName
 * to the JSON key of the same name.
 */
package com.selvolio.chainup.otc.bean

import com.google.gson.annotations.SerializedName

/**
 * Only four properties have defaults, and these apply to Kotlin constructor calls; every other
 * property must be passed.
 */
data class DealerInfoBean(
    @SerializedName("lastLoginTime")
    val lastLoginTime: Long = 0,

    @SerializedName("mobileAuthStatus")
    val mobileAuthStatus: Int,

    @SerializedName("registerTime")
    val registerTime: Long = 0,

    @SerializedName("identity")
    val identity: Int,

    @SerializedName("otcNickName")
    val otcNickName: String = "",

    @SerializedName("imageUrl")
    val imageUrl: String = "",

    @SerializedName("complainNum")
    val complainNum: Int,

    @SerializedName("loginStatus")
    val loginStatus: Int,

    @SerializedName("completeOrders")
    val completeOrders: Int,

    @SerializedName("authLevel")
    val authLevel: Int,

    @SerializedName("sucComplainNum")
    val sucComplainNum: Int
)
