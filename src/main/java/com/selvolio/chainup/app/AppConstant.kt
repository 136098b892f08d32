package com.selvolio.chainup.app

/**
 * 常量: the verification-code countdown and the operation types that a code is sent for
 */
object AppConstant {
    /** 验证码倒计时 (seconds) */
    const val codeTimeOut = 60

    const val REGISTER_MOBILE = 1
    const val REGISTER_EMAIL = 2
    const val MOBILE_LOGIN = 3
    const val EMAIL_LOGIN = 4
    const val FIND_PWD_MOBILE = 5
    const val FIND_PWD_EMAIL = 6
    const val CHANGE_EMAIL = 7
    const val BIND_EMAIL_EMAIL = 8
    const val SET_CAPITAL_PWD = 9
}
