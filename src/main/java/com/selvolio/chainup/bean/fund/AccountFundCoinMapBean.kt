/*
 * Pairs a string key with a FundCoinInfoBean and makes the pair Parcelable: writeToParcel writes
 * key then bean, and the Parcel constructor, reached through CREATOR, reads them back in that
 * order.
 */
package com.selvolio.chainup.bean.fund

import android.os.Parcel
import android.os.Parcelable

data class AccountFundCoinMapBean(
    var key: String = "",
    var fundCoinMapBean: FundCoinInfoBean
) : Parcelable {
    /**
     * Both reads are forced non-null, so a null key or bean in the parcel throws here.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readParcelable<FundCoinInfoBean>(FundCoinInfoBean::class.java.classLoader)!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(key)
        writeParcelable(fundCoinMapBean, 0)
    }

    companion object {
        fun create(key: String, bean: FundCoinInfoBean) = AccountFundCoinMapBean(key, bean)

        @JvmField
        val CREATOR: Parcelable.Creator<AccountFundCoinMapBean> =
            object : Parcelable.Creator<AccountFundCoinMapBean> {
                override fun createFromParcel(source: Parcel): AccountFundCoinMapBean =
                    AccountFundCoinMapBean(source)

                override fun newArray(size: Int): Array<AccountFundCoinMapBean?> =
                    arrayOfNulls(size)
            }
    }
}
