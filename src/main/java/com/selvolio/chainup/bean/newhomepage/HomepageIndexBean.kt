/*
 * Models a homepage index response that Gson fills by the @SerializedName keys: one advert, lists
 * of app entries, app adverts and notices, one notice, and three flags kept as strings. Of these
 * types, only CmsAppData is Parcelable, so it can travel in an Android Parcel such as an Intent
 * extra. Its Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.selvolio.chainup.bean.newhomepage

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * cmsAdvertList, cmsAppDataList and noticeInfo have no defaults, so Kotlin callers must pass them;
 * the lists and flags default to empty.
 */
data class HomepageIndexBean(
    @SerializedName("cmsAdvertList")
    var cmsAdvertList: CmsAdvertList,

    @SerializedName("cmsAppDataList")
    var cmsAppDataList: ArrayList<CmsAppData>,

    @SerializedName("cmsAppAdvertList")
    var cmsAppAdvertList: ArrayList<CmsAdvertList> = arrayListOf(),

    @SerializedName("noticeInfo")
    var noticeInfo: NoticeInfo,
    @SerializedName("noticeInfoList")
    var noticeInfoList: ArrayList<NoticeInfo> = arrayListOf(),

    @SerializedName("risingListIsOpen")
    var risingListIsOpen: String = "",
    @SerializedName("fallingListIsOpen")
    var fallingListIsOpen: String = "",
    @SerializedName("dealListIsOpen")
    var dealListIsOpen: String = ""
) {
    /**
     * Every field has a default, so CmsAdvertList() builds an empty advert. The same type serves
     * as the single advert and as the elements of cmsAppAdvertList.
     */
    data class CmsAdvertList(
        @SerializedName("id")
        var id: Int = 0,

        @SerializedName("title")
        var title: String = "",

        @SerializedName("imageUrl")
        var imageUrl: String = "",

        @SerializedName("httpUrl")
        var httpUrl: String = "",

        @SerializedName("nativeUrl")
        var nativeUrl: String = "",

        @SerializedName("sort")
        var sort: Int = 0,

        @SerializedName("lang")
        var lang: String = ""
    )

    /**
     * Unlike the other nested types, id and sort have no defaults and must be given.
     */
    data class CmsAppData constructor(
        @SerializedName("id")
        var id: Int,

        @SerializedName("title")
        var title: String = "",

        @SerializedName("subhead")
        var subhead: String = "",

        @SerializedName("type")
        var type: String = "",

        @SerializedName("nativeUrl")
        var nativeUrl: String = "",

        @SerializedName("httpUrl")
        var httpUrl: String = "",

        @SerializedName("imageUrl")
        var imageUrl: String = "",

        @SerializedName("sort")
        var sort: Int,

        @SerializedName("lang")
        var lang: String = "",
    ) : Parcelable {
        /**
         * Reads an int, six strings, an int, then a string, matching writeToParcel; a field added
         * to one side must go in the same position on the other.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!
        ) {
        }

        /**
         * With a null parcel, every safe call is skipped and nothing is written.
         */
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeInt(id)
            parcel?.writeString(title)
            parcel?.writeString(subhead)
            parcel?.writeString(type)
            parcel?.writeString(nativeUrl)
            parcel?.writeString(httpUrl)
            parcel?.writeString(imageUrl)
            parcel?.writeInt(sort)
            parcel?.writeString(lang)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android finds the creator through a static field named CREATOR, which naming the
         * companion object provides.
         */
        companion object CREATOR : Parcelable.Creator<CmsAppData> {
            override fun createFromParcel(parcel: Parcel): CmsAppData {
                return CmsAppData(parcel)
            }

            override fun newArray(size: Int): Array<CmsAppData?> {
                // Returns a null-filled array of the requested size.
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * All fields have defaults, and the three time fields start at 0.
     */
    data class NoticeInfo(
        @SerializedName("id")
        var id: Int = 0,

        @SerializedName("title")
        var title: String = "",

        @SerializedName("content")
        var content: String = "",

        @SerializedName("ctime")
        var ctime: Long = 0,

        @SerializedName("mtime")
        var mtime: Long = 0,

        @SerializedName("stime")
        var stime: Long = 0,

        @SerializedName("lang")
        var lang: String = "",

        @SerializedName("httpUrl")
        var httpUrl: String = "",
    )
}
