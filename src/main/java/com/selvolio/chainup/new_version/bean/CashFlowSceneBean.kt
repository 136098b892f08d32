/*
 * Gson maps a sceneList JSON array into Scene items, each holding a key and a keyText string; the
 * list defaults to empty.
 */
package com.selvolio.chainup.new_version.bean

import com.google.gson.annotations.SerializedName

data class CashFlowSceneBean(
    @SerializedName("sceneList")
    val sceneList: ArrayList<Scene> = ArrayList()
) {
    data class Scene(
        @SerializedName("key")
        val key: String? = "",
        @SerializedName("key_text")
        val keyText: String? = ""
    )
}
