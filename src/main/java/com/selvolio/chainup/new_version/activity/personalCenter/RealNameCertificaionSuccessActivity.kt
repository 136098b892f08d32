/*
 * Shows the user's real-name verification state and offers a new attempt when it was refused; the
 * retry button opens RealNameCertificationActivity and closes this page.
 */
package com.selvolio.chainup.new_version.activity.personalCenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.showUserInfo
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.ui.newi.NewBaseActivity

/**
 * 实名认证结果：审核中、已通过、未通过（附原因，可重新认证）
 */
class RealNameCertificaionSuccessActivity : NewBaseActivity() {
    companion object {
        fun enter(context: Context) {
            context.startActivity(Intent(context, RealNameCertificaionSuccessActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_name_certificaion_success)
        // The views are filled only when showUserInfo calls back with the user data.
        showUserInfo { initView(it) }
        findViewById<CommonlyUsedButton>(R.id.cub_again).setListener(object : CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {
                RealNameCertificationActivity.enter(this@RealNameCertificaionSuccessActivity)
                finish()
            }
        })
    }

    fun initView(userInfoData: UserInfoData) {
        // authLevel 0 is pending, 1 passed and 2 refused; any other value, such as -1, shows the
        // not-verified text.
        findViewById<TextView>(R.id.tv_status).text = getString(when (userInfoData.authLevel) {
            0 -> R.string.real_name_pending
            1 -> R.string.real_name_passed
            2 -> R.string.real_name_refused
            else -> R.string.real_name_none
        })
        // The reason and the retry button appear only for level 2; for every other level the
        // reason is cleared and the button is removed from the layout.
        findViewById<TextView>(R.id.tv_reason).text = if (userInfoData.authLevel == 2) userInfoData.notPassReason else ""
        findViewById<CommonlyUsedButton>(R.id.cub_again).visibility = if (userInfoData.authLevel == 2) View.VISIBLE else View.GONE
    }
}
