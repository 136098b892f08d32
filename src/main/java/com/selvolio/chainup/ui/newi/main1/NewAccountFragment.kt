/*
 * Shows the account page and switches between a logged-in panel and a logged-out panel each time
 * the fragment resumes. When logged in, it fills account details from user data cached in
 * LoginManager; if that cache is empty, it fetches the data from the server instead. The server
 * result is shown and then saved back to LoginManager, so later resumes skip the request. Click
 * listeners are attached once the view exists and route to other screens, with account-specific
 * screens gated behind a login check.
 */
package com.selvolio.chainup.ui.newi.main1

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseeFragment
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.AboutActivity
import com.selvolio.chainup.ui.newi.HelpCenterActivity
import com.selvolio.chainup.ui.newi.MailActivity
import com.selvolio.chainup.ui.newi.NewRegisterActivity
import com.selvolio.chainup.ui.newi.NoticeActivity
import com.selvolio.chainup.ui.newi.SafetySettingActivity
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_new_account.*

/**
 * @Description : 新版本账户
 */
class NewAccountFragment : BaseeFragment() {

    companion object {
        @JvmStatic
        fun newInstance() =
                NewAccountFragment().apply {
                    // An empty Bundle is attached so the fragment always has non-null arguments.
                    arguments = Bundle()
                }
    }

    val TAG = NewAccountFragment::class.java.simpleName


    // This runs on every return to the fragment, so a login or logout made on another screen shows
    // up here without recreating the view.
    override fun onResume() {
        super.onResume()
        val isLogined = LoginManager.getInstance().isLogined
        if (isLogined) {
            v_logout.visibility = View.GONE
            v_login.visibility = View.VISIBLE
            // A cached value skips the network call entirely; only the first resume after login
            // with no saved data reaches getUserInfo.
            if (LoginManager.getInstance().userInfoData != null) {
                var userInfoData = LoginManager.getInstance().userInfoData
                initView(userInfoData)
            } else {
                getUserInfo()
            }
        } else {
            v_logout.visibility = View.VISIBLE
            v_login.visibility = View.GONE
        }
        // The logo is loaded whether or not the user is logged in, and Glide.with(this) ties the
        // request to this fragment's lifecycle.
        val logoCryptocurrencyResource = PublicInfoManager.appLogos.userCenterLogo

        Glide.with(this).load(logoCryptocurrencyResource).into(iv_account_logo)
    }

    /**
     * 初始化View
     *
     */
    fun initView(userInfoData: UserInfoData) {
        tv_account.text = userInfoData.userAccount
        tv_nickname.text = userInfoData.nickName
        // An empty time shows the label followed by the temp_none text; otherwise the string is
        // read as a Long and formatted as yyyy-MM-dd HH:mm:ss.
        if (TextUtils.isEmpty(userInfoData.lastLoginTime)) {
            tv_last_login_time.text = getString(R.string.recent_login_time) + getString(R.string.temp_none)
        } else {
            val format = DateUtils.longToString("yyyy-MM-dd HH:mm:ss", userInfoData.lastLoginTime.toLong())
            tv_last_login_time.text = getString(R.string.recent_login_time) + format
        }
        if (TextUtils.isEmpty(userInfoData.lastLoginIp)) {
            tv_ip.text = getString(R.string.ip) + getString(R.string.temp_none)
        } else {
            tv_ip.text = getString(R.string.ip) + userInfoData.lastLoginIp
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initClickListener()
    }

    /**
     * 点击事件初始化
     */
    private fun initClickListener() {
        // The login button ignores checkLogin's result, while the account, safety and mail entries
        // use the returned Boolean to decide whether to open their screen.
        btn_login.setOnClickListener {
            LoginManager.checkLogin(this, true)
        }
        btn_register.setOnClickListener {
            startActivity(Intent(this.activity, NewRegisterActivity::class.java))
        }
        v_account_state.setOnClickListener {
            if (LoginManager.checkLogin(this.context, true)) {
                startActivity(Intent(this.activity, PersonalInfoActivity::class.java))
            }
        }
        v_safety_setting.setOnClickListener {
            if (LoginManager.checkLogin(this.context, true)) {
                startActivity(Intent(this.activity, SafetySettingActivity::class.java))
            }
        }

        v_mail.setOnClickListener {
            if (LoginManager.checkLogin(this.context, true)) {
                startActivity(Intent(this.activity, MailActivity::class.java))
            }
        }
        // Notice, help center and about open without any login check.
        v_notice.setOnClickListener {
            startActivity(Intent(this.activity, NoticeActivity::class.java))
        }
        v_help_center.setOnClickListener {
            startActivity(Intent(this.activity, HelpCenterActivity::class.java))
        }
        v_about.setOnClickListener {
            startActivity(Intent(this.activity, AboutActivity::class.java))
        }
        // The language entry only shows a toast.
        v_language.setOnClickListener {
            ToastUtils.showToast("语言")
        }
    }


    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // The request runs on the IO scheduler and its callbacks run on the main thread, because
        // initView writes to views.
        HttpClient.instance.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<UserInfoData>() {
                    override fun onHandleSuccess(userInfoData: UserInfoData?) {
                        // A null body on success is ignored, leaving the text fields as they were.
                        if (userInfoData != null) {
                            if (view != null) {
                                initView(userInfoData)
                            }
                            Log.d(TAG, "=====userInfo:=====" + userInfoData.toString())
                            // Saving here makes the next onResume take the cached branch.
                            LoginManager.getInstance().saveUserData(userInfoData)
                        }
                    }

                    // After the base handler runs, the failure is only logged, and the logged-in
                    // panel stays without details.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        Log.d(TAG, "=====userInfo:=====" + msg)

                    }
                })
    }

    // The base fragment inflates this layout.
    override fun setLayoutId(): Int {
        return R.layout.fragment_new_account
    }

}
