package com.selvolio.chainup.bean.address

import android.os.Parcel
import android.os.Parcelable

/**
 * A withdraw address of a coin.
 */
data class AddressBean(
        var id: Int = 0,
        var symbol: String = "",
        var address: String = "",
        var label: String = ""
) {
    /**
     * A saved address as the withdraw-address list hands it back to the withdraw form.
     */
    data class Address(
            var id: Int = 0,
            var address: String = "",
            var label: String = "",
            var trustType: Int = 0
    ) : Parcelable {
        constructor(source: Parcel) : this(source.readInt(), source.readString() ?: "", source.readString() ?: "", source.readInt())

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(id)
            writeString(address)
            writeString(label)
            writeInt(trustType)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Address> = object : Parcelable.Creator<Address> {
                override fun createFromParcel(source: Parcel): Address = Address(source)
                override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
            }
        }
    }
}
