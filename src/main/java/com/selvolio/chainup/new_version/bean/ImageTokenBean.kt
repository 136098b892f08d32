/*
 * Carries a Gson-parsed image token response: access keys, expiration, security token, catalog,
 * storage URL and bucket name, each a mutable String that starts empty.
 */
package com.selvolio.chainup.new_version.bean

import com.google.gson.annotations.SerializedName

/**
 * JSON keys keep their capitalized spellings.
 */
data class ImageTokenBean(

    @SerializedName(value = "AccessKeyId")
    var AccessKeyId: String = "",

    @SerializedName(value = "AccessKeySecret")
    var AccessKeySecret: String = "",

    @SerializedName(value = "Expiration")
    var Expiration: String = "",

    @SerializedName(value = "SecurityToken")
    var SecurityToken: String = "",

    @SerializedName(value = "catalog")
    var catalog: String = "",

    @SerializedName(value = "ossUrl")
    var ossUrl: String = "",

    @SerializedName(value = "bucketName")
    var bucketName: String = "",
)
