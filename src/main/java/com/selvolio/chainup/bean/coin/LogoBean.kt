package com.selvolio.chainup.bean.coin

/**
 * App logos from the public info (appLogo)
 */
data class LogoBean(
        val loginLogo: String = "",
        val userCenterLogo: String = ""
)
