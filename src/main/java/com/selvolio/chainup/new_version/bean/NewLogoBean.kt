/*
 * Holds a coin's dark and light logo strings, parsed by Gson and passed between Android components
 * as a Parcelable; writeToParcel and the Parcel constructor must use the same field order.
 */
package com.selvolio.chainup.new_version.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NewLogoBean(
    @SerializedName(value = "logo_black")
    val logo_black: String = "",//币种深色模式logo
    @SerializedName(value = "logo_white")
    val logo_white: String = "",//币种浅色模式logo
) : Parcelable {
    /**
     * Reads in write order: logo_black, then logo_white.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(logo_black)
        writeString(logo_white)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewLogoBean> = object : Parcelable.Creator<NewLogoBean> {
            override fun createFromParcel(source: Parcel): NewLogoBean =
                NewLogoBean(source)

            override fun newArray(size: Int): Array<NewLogoBean?> = arrayOfNulls(size)
        }
    }
}
