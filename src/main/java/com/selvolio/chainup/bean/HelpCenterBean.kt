/*
 * Gson maps the JSON keys fileName, id and title here, and SerializedName keeps them fixed if
 * properties are renamed.
 */
package com.selvolio.chainup.bean

import com.google.gson.annotations.SerializedName

data class HelpCenterBean(
        @SerializedName("fileName")
        val fileName: String = "",
        @SerializedName("id")
        val id: Int,
        @SerializedName("title")
        val title: String = ""
)
