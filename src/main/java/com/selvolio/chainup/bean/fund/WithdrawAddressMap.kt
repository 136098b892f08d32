/*
 * Holds one withdrawal address record that Gson maps from JSON and that is passed between Android
 * components as a Parcelable. writeToParcel writes the eight fields in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so both lists must
 * change together.
 */
package com.selvolio.chainup.bean.fund

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WithdrawAddressMap(
    @SerializedName("address")
    val address: String = "",
    @SerializedName("label")
    val label: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("uid")
    val uid: Int = 0,
    @SerializedName("symbol")
    val symbol: String = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("trustType")
    val trustType: Int = 0,
    @SerializedName("ctime")
    val ctime: Long = 0
) : Parcelable {
    /**
     * Reads two strings, two ints, a string, two ints and a long, matching the order in
     * writeToParcel; each non-null assertion throws if a string slot holds null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readLong()
    )

    /**
     * Returns 0 because nothing written to the parcel is a file descriptor.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(address)
        writeString(label)
        writeInt(id)
        writeInt(uid)
        writeString(symbol)
        writeInt(status)
        writeInt(trustType)
        writeLong(ctime)
    }

    override fun toString(): String {
        return "WithdrawAddressMap(address='$address', label='$label', id=$id, uid=$uid, symbol='$symbol', status=$status, ctime=$ctime)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WithdrawAddressMap> = object : Parcelable.Creator<WithdrawAddressMap> {
            override fun createFromParcel(source: Parcel): WithdrawAddressMap =
                WithdrawAddressMap(
                    source
                )

            override fun newArray(size: Int): Array<WithdrawAddressMap?> = arrayOfNulls(size)
        }
    }
}
