package com.selvolio.chainup.bean.fund

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AccountInfo(
    @SerializedName("allCoinMap")
    val allCoinMap: LinkedHashMap<String, FundCoinInfoBean> = linkedMapOf(),
    @SerializedName("totalBalanceSymbol")
    val totalBalanceSymbol: String = "",
    @SerializedName("totalBalance")
    val totalBalance: String = "0"
) : Parcelable {
    /**
     * Field order must match writeToParcel: map, then symbol, then balance; a null
     * string read throws.
     */
    constructor(parcel: Parcel) : this(
        linkedMapOf<String, FundCoinInfoBean>().apply { parcel.readMap(this, FundCoinInfoBean::class.java.classLoader) },
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun toString(): String {
        return "AccountInfo(allCoinMap=$allCoinMap, totalBalanceSymbol='$totalBalanceSymbol', totalBalance='$totalBalance')"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The map is written entry by entry with each bean as a Parcelable, and read back into a
        // LinkedHashMap in the same order.
        parcel.writeMap(allCoinMap)
        parcel.writeString(totalBalanceSymbol)
        parcel.writeString(totalBalance)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named companion CREATOR serves as the static CREATOR field Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<AccountInfo> {
        override fun createFromParcel(parcel: Parcel): AccountInfo {
            return AccountInfo(parcel)
        }

        override fun newArray(size: Int): Array<AccountInfo?> {
            return arrayOfNulls(size)
        }
    }
}
