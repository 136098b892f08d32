package com.selvolio.chainup.bean

import java.io.Serializable

/**
 * A country of the country list (common/country_list): names, dialing code (e.g. "+86") and the
 * letter it is listed under.
 */
data class CountryInfo(
        var cnName: String = "",
        var enName: String = "",
        var dialingCode: String = "",
        var numberCode: String = "",
        var stickItem: String = ""
) : Serializable
