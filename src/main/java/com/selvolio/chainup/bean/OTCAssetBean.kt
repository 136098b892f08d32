/*
 * Holds an OTC asset summary that Gson fills from JSON by the serialized names, and lets Android
 * pass it between components as a Parcelable. The outer bean writes its list of per-coin entries
 * first, then the balance symbol, then the total. Each entry writes eight strings, then a double,
 * then a byte. Parcel data carries no field names, so each reading constructor must take values in
 * exactly the order its writeToParcel puts them.
 */
package com.selvolio.chainup.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OTCAssetBean(
    @SerializedName("allCoinMap") val allCoinMap: ArrayList<CoinMap> = arrayListOf(),
    @SerializedName("totalBalanceSymbol") val totalBalanceSymbol: String = "",
    @SerializedName("totalBalance") val totalBalance: String = ""
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes; the !! assertions throw if the list or either
     * string comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(CoinMap.CREATOR)!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(allCoinMap)
        parcel.writeString(totalBalanceSymbol)
        parcel.writeString(totalBalance)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up CREATOR to rebuild the bean, and newArray returns an array of the given
     * size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<OTCAssetBean> {
        override fun createFromParcel(parcel: Parcel): OTCAssetBean {
            return OTCAssetBean(parcel)
        }

        override fun newArray(size: Int): Array<OTCAssetBean?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * One coin's balances, kept as strings except exchangeNormal, a double, and checked, a flag
     * with no default value.
     */
    data class CoinMap(
        @SerializedName("coinSymbol") val coinSymbol: String = "",
        @SerializedName("normal") val normal: String = "0",
        @SerializedName("exNormal") val exNormal: String = "0",
        @SerializedName("lock") val lock: String = "0",
        @SerializedName("exLock") val exLock: String = "0",
        @SerializedName("total_balance") val total_balance: String = "0",
        @SerializedName("btcValuation") val btcValuation: String = "0",
        @SerializedName("allBtcValuatin") val allBtcValuatin: String = "0",
        @SerializedName("exchangeNormal") val exchangeNormal: Double = 0.0,//可用资产
        @SerializedName("checked")  val checked: Boolean
    ) : Parcelable {
        /**
         * Mirrors writeToParcel field for field; checked reads back as true for any nonzero byte.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readByte() != 0.toByte()
        )

        /**
         * When dest is null, every write is skipped and nothing reaches the parcel.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(coinSymbol)
            dest?.writeString(normal)
            dest?.writeString(exNormal)
            dest?.writeString(lock)
            dest?.writeString(exLock)
            dest?.writeString(total_balance)
            dest?.writeString(btcValuation)
            dest?.writeString(allBtcValuatin)
            dest?.writeDouble(exchangeNormal)
            // Parcel stores the Boolean as one byte, 1 for true and 0 for false.
            dest?.writeByte(if (checked) 1 else 0)

        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CoinMap> {
            override fun createFromParcel(parcel: Parcel): CoinMap {
                return CoinMap(parcel)
            }

            override fun newArray(size: Int): Array<CoinMap?> {
                return arrayOfNulls(size)
            }
        }
    }

}
