/*
 * Gson model for an item with its langTxt and nested ChildItem entries. Every field is nullable
 * but has a default, and the outer langTxt accepts any JSON shape.
 */
package com.selvolio.chainup.new_version.bean

import com.google.gson.annotations.SerializedName

data class SceneList(
    @SerializedName("childItem")
    val childItem: List<ChildItem>? = ArrayList(),
    @SerializedName("item")
    val item: String? = "",
    @SerializedName("langTxt")
    val langTxt: Any? = Any()
) {
    data class ChildItem(
        @SerializedName("item")
        val item: String? = "",
        @SerializedName("langTxt")
        val langTxt: String? = ""
    )
}
