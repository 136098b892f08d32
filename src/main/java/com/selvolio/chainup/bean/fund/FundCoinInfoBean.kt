/*
 * Holds one coin's fund account data, filled from JSON by Gson under the serialized names:
 * balances kept as strings, deposit and withdraw switches, withdrawal limits and fees as doubles,
 * and saved withdrawal addresses. The same values move between Android components through Parcel.
 * writeToParcel writes the eighteen fields in declaration order, and the Parcel constructor reads
 * them back in that same order, so the two must change together. For grouped lists, each bean
 * gives the upper-cased first letter of coinName as its sticky key, and compare orders two beans
 * by those keys.
 */
package com.selvolio.chainup.bean.fund

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.selvolio.chainup.bean.BaseStickyBean

/**
 * sort is the only constructor parameter without a default, so Kotlin callers must always pass it.
 */
data class FundCoinInfoBean(
    /**
     * total_balance : 0
     * normal_balance : 0
     * present_coin_balance : 0
     * btcValuatin : 0
     * coinName : CIS
     * lock_balance : 0
     * depositOpen : 0
     * withdrawOpen : 0
     * withdraw_min : 0
     * withdraw_max : 0
     * defaultFee : 0
     * feeMin : 0
     * feeMax : 0
     * checked : true现货
     * allBtcValuatin: 总BTC资产估值
     * withdrawAddressMap : [{"address":"0xasdasd","memo":"","remark":""}]
     */
    @SerializedName("total_balance")
    val totalBalance: String = "0",
    @SerializedName("normal_balance")
    val normalBalance: String = "0",
    @SerializedName("present_coin_balance")
    val presentCoinBalance: String = "0",
    @SerializedName("btcValuatin")
    val btcValuatin: String = "",
    @SerializedName("coinName")
    val coinName: String = "",
    @SerializedName("lock_balance")
    val lockBalance: String = "0",
    @SerializedName("depositOpen")
    val depositOpen: Int = 0,
    @SerializedName("withdrawOpen")
    val withdrawOpen: Int = 0,
    @SerializedName("withdraw_min")
    val withdrawMin: Double = 0.0,
    @SerializedName("withdraw_max")
    val withdrawMax: Double = 0.0,
    @SerializedName("defaultFee")
    val defaultFee: Double  = 0.0,
    @SerializedName("feeMin")
    val feeMin: Double = 0.0,
    @SerializedName("feeMax")
    val feeMax: Double = 0.0,
    @SerializedName("checked")
    val checked: String = "",
    @SerializedName("allBtcValuatin")
    val allBtcValuatin: String = "",
    @SerializedName("lock_grant_divided_balance")
    val lock_grant_divided_balance: String = "",
    @SerializedName("sort")
    val sort: Int,
    @SerializedName("withdrawAddressMap")
    val withdrawAddressMap: List<WithdrawAddressMap> = ArrayList()
) : Parcelable, BaseStickyBean, java.util.Comparator<FundCoinInfoBean> {
    /**
     * Takes the first character of coinName and upper-cases it, so "btc" gives "B". coinName must
     * not be empty, because substring(0, 1) throws on an empty string.
     */
    override fun getStickItem(): String {
        return coinName.substring(0, 1).toUpperCase()
    }

    /**
     * Uses only its two arguments, not this, and both must be non-null. For "btc" and "ETH" the
     * keys are "B" and "E", and String.compareTo returns 66 - 69 = -3, so btc sorts first.
     */
    override fun compare(o1: FundCoinInfoBean?, o2: FundCoinInfoBean?): Int {
        return o1!!.getStickItem().compareTo(o2!!.getStickItem())
    }

    /**
     * Passes the values by position into the primary constructor, so the types and order read here
     * must match writeToParcel exactly. The address list is rebuilt through
     * WithdrawAddressMap.CREATOR.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.createTypedArrayList(WithdrawAddressMap.CREATOR)
    ) {
    }

    /**
     * Writes in primary-constructor order. Adding, removing or moving a field here without the
     * same change in the Parcel constructor shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(totalBalance)
        parcel.writeString(normalBalance)
        parcel.writeString(presentCoinBalance)
        parcel.writeString(btcValuatin)
        parcel.writeString(coinName)
        parcel.writeString(lockBalance)
        parcel.writeInt(depositOpen)
        parcel.writeInt(withdrawOpen)
        parcel.writeDouble(withdrawMin)
        parcel.writeDouble(withdrawMax)
        parcel.writeDouble(defaultFee)
        parcel.writeDouble(feeMin)
        parcel.writeDouble(feeMax)
        parcel.writeString(checked)
        parcel.writeString(allBtcValuatin)
        parcel.writeString(lock_grant_divided_balance)
        parcel.writeInt(sort)
        parcel.writeTypedList(withdrawAddressMap)
    }

    /**
     * Zero means the written content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "FundCoinInfoBean(totalBalance='$totalBalance', normalBalance='$normalBalance', presentCoinBalance='$presentCoinBalance', btcValuatin='$btcValuatin', coinName='$coinName', lockBalance='$lockBalance', depositOpen=$depositOpen, withdrawOpen=$withdrawOpen, withdrawMin=$withdrawMin, defaultFee=$defaultFee, feeMin=$feeMin, feeMax=$feeMax, checked='$checked', allBtcValuatin='$allBtcValuatin',sort=$sort, withdrawAddressMap=$withdrawAddressMap)"
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * rebuild parcelled instances.
     */
    companion object CREATOR : Parcelable.Creator<FundCoinInfoBean> {
        override fun createFromParcel(parcel: Parcel): FundCoinInfoBean {
            return FundCoinInfoBean(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, which the caller then fills.
         */
        override fun newArray(size: Int): Array<FundCoinInfoBean?> {
            return arrayOfNulls(size)
        }
    }

}
