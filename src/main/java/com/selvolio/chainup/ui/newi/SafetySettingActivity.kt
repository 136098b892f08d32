/*
 * Security settings screen. onResume passes initView to showUserInfo, which may call it twice,
 * first with the kept user info and then with the server's, so the rows are refilled and the click
 * handlers set again each time the screen comes back. Each row's target depends on the data at
 * that time: a bound phone or email opens the change screen and an unbound one the bind screen,
 * while the Google and mobile check rows act only when their status is 1.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfoData

/**
 * 安全设置：手机、邮箱（绑定或更换）、谷歌验证（解绑）、手机验证（关闭）、登录密码（修改）
 */
class SafetySettingActivity : NewBaseActivity() {

    companion object {
        fun enter2(context: Context) {
            context.startActivity(Intent(context, SafetySettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safety_setting)
        findViewById<ComTitleView>(R.id.v_title).setTitle(getString(R.string.title_safety_setting))
    }

    /**
     * 每次回到本页都重新取用户信息，绑定或解绑后的状态随之显示
     */
    override fun onResume() {
        super.onResume()
        showUserInfo { initView(it) }
    }

    fun initView(userInfoData: UserInfoData) {
        // An empty or null number counts as not bound, and this value picks both the label and the
        // screen the row opens below.
        val phoneBound = !TextUtils.isEmpty(userInfoData.mobileNumber)
        val emailBound = !TextUtils.isEmpty(userInfoData.email)
        findViewById<TextView>(R.id.tv_phone).text = if (phoneBound) userInfoData.mobileNumber else getString(R.string.safety_not_bound)
        findViewById<TextView>(R.id.tv_email).text = if (emailBound) userInfoData.email else getString(R.string.safety_not_bound)
        // Only status 1 counts as bound; any other value shows not bound.
        findViewById<TextView>(R.id.tv_google).text = getString(if (userInfoData.googleStatus == 1) R.string.safety_bound else R.string.safety_not_bound)
        findViewById<TextView>(R.id.tv_mobile_check).text = getString(if (userInfoData.isOpenMobileCheck == 1) R.string.safety_on else R.string.safety_off)

        // The listener keeps phoneBound from this call; a later initView call replaces it with a
        // listener built from the newer data.
        findViewById<TextView>(R.id.v_phone).setOnClickListener {
            if (phoneBound) {
                ChangeMobileOrEmailActivity.start2change(this, ChangeMobileOrEmailActivity.CHANGE_MOBILE)
            } else {
                BindPhoneOrEmailActivity.enter2(this, BindPhoneOrEmailActivity.CODE_BIND_MOBILE)
            }
        }
        findViewById<TextView>(R.id.v_email).setOnClickListener {
            if (emailBound) {
                ChangeMobileOrEmailActivity.start2change(this, ChangeMobileOrEmailActivity.CHANGE_EMAIL)
            } else {
                BindPhoneOrEmailActivity.enter2(this, BindPhoneOrEmailActivity.CODE_BIND_EMAIL)
            }
        }
        // 已绑定时才可解绑；关闭手机验证也只在开启时可用
        findViewById<TextView>(R.id.v_google).setOnClickListener {
            if (userInfoData.googleStatus == 1) UnbindVerifyActivity.enter2(this, UnbindVerifyActivity.GOOGLE_TYPE)
        }
        findViewById<TextView>(R.id.v_mobile_check).setOnClickListener {
            if (userInfoData.isOpenMobileCheck == 1) UnbindVerifyActivity.enter2(this, UnbindVerifyActivity.MOBILE_TYPE)
        }
        findViewById<TextView>(R.id.v_login_pwd).setOnClickListener {
            startActivity(Intent(this, PwdSettingActivity::class.java).putExtra(PwdSettingActivity.TYPE_PWD, PwdSettingActivity.CHANGE_PWD))
        }
    }
}
