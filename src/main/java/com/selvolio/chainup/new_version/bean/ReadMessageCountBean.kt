/*
 * Gson model holding noReadMsgCount as a string, defaulting to "0".
 */
package com.selvolio.chainup.new_version.bean

import com.google.gson.annotations.SerializedName

data class ReadMessageCountBean(
    @SerializedName("noReadMsgCount")
    val noReadMsgCount: String = "0"
)
