package com.selvolio.chainup.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Answer of the registration code check (user/reg_step2): whether an invitation code is
 * required (1) and the terms' url.
 */
data class RegStep2Bean(
        var invitationCodeRequired: Int = 0,
        var url: String = ""
) : Parcelable {
    constructor(p: Parcel) : this(p.readInt(), p.readString()!!)

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeInt(invitationCodeRequired)
        p.writeString(url)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RegStep2Bean> {
            override fun createFromParcel(source: Parcel) = RegStep2Bean(source)
            override fun newArray(size: Int) = arrayOfNulls<RegStep2Bean>(size)
        }
    }
}
