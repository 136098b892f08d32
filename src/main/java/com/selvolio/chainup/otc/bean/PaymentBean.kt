/*
 * Holds one payment method as Gson maps it from JSON, and makes it Parcelable so it can be passed
 * in an Android Parcel. writeToParcel writes the eleven fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.selvolio.chainup.otc.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaymentBean(
    @SerializedName("isOpen")
    var isOpen: Int,
    @SerializedName("icon")
    var icon: String = "",
    @SerializedName("payment")
    val payment: String = "",
    @SerializedName("bankName")
    val bankName: String = "",
    @SerializedName("id")
    val id: Int,
    @SerializedName("qrcodeImg")
    val qrcodeImg: String = "",
    @SerializedName("title")
    var title: String = "",
    @SerializedName("userName")
    val userName: String = "",
    @SerializedName("ifscCode")
    val ifscCode: String = "",
    @SerializedName("account")
    val account: String = "",
    @SerializedName("bankOfDeposit")
    val bankOfDeposit: String = ""
) : Parcelable {
    /**
     * Reads must follow writeToParcel exactly: ints in the first and fifth positions and strings
     * elsewhere. Moving one read shifts every later field. A null string read back becomes an
     * empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * A new field must be written here and read in the Parcel constructor at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(isOpen)
        parcel.writeString(icon)
        parcel.writeString(payment)
        parcel.writeString(bankName)
        parcel.writeInt(id)
        parcel.writeString(qrcodeImg)
        parcel.writeString(title)
        parcel.writeString(userName)
        parcel.writeString(ifscCode)
        parcel.writeString(account)
        parcel.writeString(bankOfDeposit)
    }

    /**
     * Zero, since none of the written fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the static CREATOR field that Android looks up when it
     * rebuilds the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PaymentBean> {
        override fun createFromParcel(parcel: Parcel): PaymentBean {
            return PaymentBean(parcel)
        }

        override fun newArray(size: Int): Array<PaymentBean?> {
            return arrayOfNulls(size)
        }
    }
}
