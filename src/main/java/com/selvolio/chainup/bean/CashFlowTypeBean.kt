/*
 * Gson fills cenceList from the JSON field of that name. Each entry pairs a key with its key_text.
 */
package com.selvolio.chainup.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class CashFlowTypeBean(
    @SerializedName("cenceList")
    var cenceList: ArrayList<CenceList>
) {
    data class CenceList(
        @SerializedName("key_text")
        var key_text: String,
        @SerializedName("key")
        var key: String

    )
}
