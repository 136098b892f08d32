/*
 * Holds captcha parameters read by Gson from a JSON object nested under the "captcha" key.
 */
package com.selvolio.chainup.otc.bean

import com.google.gson.annotations.SerializedName

data class Gt3testBean(
    @SerializedName("captcha")
    val captcha: Captcha
) {
    /**
     * The JSON key "new_captcha" maps to newCaptcha.
     */
    data class Captcha(
        @SerializedName("success")
        val success: Int,
        @SerializedName("new_captcha")
        val newCaptcha: String,
        @SerializedName("challenge")
        val challenge: String,
        @SerializedName("gt")
        val gt: String
    ) {
        /**
         * Wraps the string values in single quotes.
         */
        override fun toString(): String {
            return "Captcha(success=$success, newCaptcha='$newCaptcha', challenge='$challenge', gt='$gt')"
        }
    }
}
