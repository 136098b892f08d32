package com.selvolio.chainup.bean

import java.io.Serializable

/**
 * A country of the country list (common/country_list): names and dialing code, e.g. "+86".
 */
data class CountryInfo(
        var cnName: String = "",
        var enName: String = "",
        var dialingCode: String = "",
        var numberCode: String = ""
) : Serializable
