/*
 * Holds three strings, googleUser, googleKey and googleImg, each defaulting to empty.
 */
package com.selvolio.chainup.bean

data class GoogleCodeData(
        val googleUser: String="",
        val googleKey: String="",
        val googleImg: String=""
)
