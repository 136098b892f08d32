/*
 * Holds one person's profile and trading statistics as Gson reads them from JSON, with one
 * property per JSON key. Every field is a String that defaults to empty, so counts, times and
 * statuses arrive as text that callers must parse themselves.
 */
package com.selvolio.chainup.bean

import com.google.gson.annotations.SerializedName

data class PersonInfoBean(@SerializedName(value = "imageUrl")var imageUrl : String = "",
                          @SerializedName(value = "otcNickName")var otcNickName : String = "",
                          @SerializedName(value = "completeOrders")var completeOrders : String = "" ,
                          @SerializedName(value = "complainNum")var complainNum : String  = "",
                          @SerializedName(value = "sucComplainNum")var sucComplainNum : String  = "",
                          @SerializedName(value = "loginStatus")var loginStatus : String  = "",
                          @SerializedName(value = "registerTime")var registerTime : String  = "",
                          @SerializedName(value = "lastLoginTime")var lastLoginTime : String  = "",
                          @SerializedName(value = "authLevel")var authLevel : String  = "",
                          @SerializedName(value = "mobileAuthStatus")var mobileAuthStatus : String  = "",
                          @SerializedName(value = "trustScore")var trustScore : String  = "",
                          @SerializedName(value = "otcOrderAvePaidTime")var otcOrderAvePaidTime : String  = "",
                          @SerializedName(value = "otcLast30DaysComOrders")var otcLast30DaysComOrders : String  = "")
