package com.selvolio.chainup.bean

/**
 * Answer of the registration code check (user/reg_step2).
 */
data class RegStep2Bean(
        var invitationCodeRequired: String = "0",
        var url: String = ""
)
