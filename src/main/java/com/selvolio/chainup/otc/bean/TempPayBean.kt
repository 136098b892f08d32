/*
 * Holds a payment entry's title, account and icon. Two entries that differ only in icon count as
 * equal.
 */
package com.selvolio.chainup.otc.bean

import com.google.gson.annotations.SerializedName

data class TempPayBean(
    @SerializedName("title")
    val title: String = "",
    @SerializedName("account")
    val account: String = "",
    @SerializedName("icon")
    val icon: String = ""
){

    override fun equals(other: Any?): Boolean {
        val bean = other as? TempPayBean ?: return false
        //account title做唯一比较
        return account == bean.account && title==bean.title
    }

    /**
     * Hashes the same two fields that equals compares, so equal entries always get equal hashes.
     */
    override fun hashCode(): Int {
        return 31 * account.hashCode() + title.hashCode()
    }
}
