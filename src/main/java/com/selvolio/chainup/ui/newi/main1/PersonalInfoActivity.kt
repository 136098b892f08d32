/*
 * Personal info screen. onResume refreshes the account, nickname, UID and real-name status through
 * showUserInfo. The real-name row opens either the result screen or the form, based on authLevel
 * read from the kept user info at tap time, and the invite row opens the invite link screen.
 */
package com.selvolio.chainup.ui.newi.main1

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.showUserInfo
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.new_version.activity.personalCenter.RealNameCertificaionSuccessActivity
import com.selvolio.chainup.new_version.activity.personalCenter.RealNameCertificationActivity
import com.selvolio.chainup.ui.newi.ComTitleView
import com.selvolio.chainup.ui.newi.InviteLinkActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity

/**
 * 个人信息：账号、昵称、UID、实名认证状态、邀请链接
 */
class PersonalInfoActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info)
        findViewById<ComTitleView>(R.id.v_title).setTitle(getString(R.string.title_personal_info))
        // 0 审核中、1 已认证：看结果；2 未通过、3 未认证：去填写
        findViewById<TextView>(R.id.v_real_name).setOnClickListener {
            // A null userInfoData or any level outside 0 to 3 matches no branch, so the tap does
            // nothing.
            when (LoginManager.getInstance().userInfoData?.authLevel) {
                0, 1 -> RealNameCertificaionSuccessActivity.enter(this)
                2, 3 -> RealNameCertificationActivity.enter(this)
            }
        }
        findViewById<TextView>(R.id.v_invite).setOnClickListener {
            startActivity(Intent(this, InviteLinkActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        showUserInfo { initView(it) }
    }

    fun initView(userInfoData: UserInfoData) {
        findViewById<TextView>(R.id.tv_account).text = userInfoData.userAccount
        findViewById<TextView>(R.id.tv_nickname).text = userInfoData.nickName
        // For example id 1024 shows UID: 1024.
        findViewById<TextView>(R.id.tv_uid).text = "UID: ${userInfoData.id}"
        // Any level other than 0 to 2, including 3, shows the not-certified text.
        findViewById<TextView>(R.id.tv_real_name).text = getString(when (userInfoData.authLevel) {
            0 -> R.string.real_name_pending
            1 -> R.string.real_name_passed
            2 -> R.string.real_name_refused
            else -> R.string.real_name_none
        })
    }
}
