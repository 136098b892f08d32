/*
 * Carries three string fields, each mapped by Gson from the JSON key of the same name, and
 * implements Parcelable so an instance can be written to and rebuilt from a Parcel.
 */
package com.selvolio.chainup.bean.dev

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FindPwdBean(
    @SerializedName("isCertificateNumber")
    val isCertificateNumber: String = "",
    @SerializedName("isGoogleAuth")
    val isGoogleAuth: String = "",
    @SerializedName("token")
    val token: String = ""
) : Parcelable {
    /**
     * Reads the strings in the same order writeToParcel writes them; reordering either side would
     * swap fields, and the !! throws if a null string is read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(isCertificateNumber)
        parcel.writeString(isGoogleAuth)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates this companion as CREATOR to rebuild instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FindPwdBean> {
        override fun createFromParcel(parcel: Parcel): FindPwdBean {
            return FindPwdBean(parcel)
        }

        override fun newArray(size: Int): Array<FindPwdBean?> {
            return arrayOfNulls(size)
        }
    }
}
