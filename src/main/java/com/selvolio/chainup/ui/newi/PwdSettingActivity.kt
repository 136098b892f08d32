/*
 * Shows one password screen in one of two modes chosen by an intent extra: changing the password
 * of a logged-in user, or setting a new one after a reset. onCreate reads the mode and the data
 * that mode needs, which is a reset token or the cached user info. initView then hides unused
 * inputs and attaches a confirm handler for that mode. Each handler validates the form locally and
 * only then calls the server through HttpClient, receiving results on the main thread. On success
 * the new password is written into the stored login info and the screen closes; on error the
 * server message is shown in a snackbar.
 */
package com.selvolio.chainup.ui.newi

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_pwd_setting.*

class PwdSettingActivity : NewBaseActivity(){

    var type = -1      // 1:修改密码   2：找回密码

    // Reset token from the intent extra "token". It is assigned only when type is FIND_PWD, so
    // reading it in any other mode throws UninitializedPropertyAccessException.
    lateinit var token: String
    // Cached user info from LoginManager. It is assigned only when type is CHANGE_PWD, and only
    // the change branch of initView reads it.
    lateinit var userInfoData: UserInfoData

    // TYPE_PWD is the intent extra key for the mode. Any value other than CHANGE_PWD or FIND_PWD,
    // including the missing-extra default of -1, matches no branch in initView and leaves the
    // confirm button without a listener.
    companion object {
        const val TYPE_PWD = "type_pwd"

        const val FIND_PWD = 2
        const val CHANGE_PWD = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pwd_setting)

        type = intent.getIntExtra(TYPE_PWD, -1)
        Log.d(TAG, "====type:==${type}")
        if (type == FIND_PWD) {
            token = intent.getStringExtra("token")
            Log.d(TAG, "=======token:======")
        }

        if (type == CHANGE_PWD) {

            // If no user info is cached, onCreate returns here, before the code view is configured
            // and before initView, so the layout shows with no title and no click handling.
            userInfoData = LoginManager.getInstance().userInfoData ?: return
            Log.d(TAG, "userInfo ==${userInfoData.toString()}")
        }

        // The SMS code view is set up before initView decides whether it is visible; it gets no
        // country, no phone number and is told not to require an account.
        cv_verification_code.setOtype(5)
        cv_verification_code.setCountry("")
        cv_verification_code.setPhoneNumber("")
        cv_verification_code.setNeedAccount(false)


        initView()
    }

    fun initView() {


        when (type) {
            CHANGE_PWD -> {
                v_title.setTitle(getString(R.string.title_change_pwd))

                // googleStatus 0 hides the Google code input and 1 shows it; any other value keeps
                // the layout's own visibility. The click handler branches on the same two values.
                when (userInfoData.googleStatus) {
                    0 -> {
                        cv_google_verify_code.visibility = View.GONE
                    }
                    1 -> {
                        cv_google_verify_code.visibility = View.VISIBLE
                    }
                    else -> {

                    }
                }
                // isOpenMobileCheck drives the SMS code input the same way: 0 hides it, 1 shows
                // it, and anything else leaves it unchanged.
                when (userInfoData.isOpenMobileCheck) {
                    0 -> {
                        cv_verification_code.visibility = View.GONE
                    }
                    1 -> {
                        cv_verification_code.visibility = View.VISIBLE
                    }
                    else -> {

                    }
                }

                btn_confirm.setOnClickListener {

                    val verifyCode = cv_verification_code.getCode()
                    val oldPwd = cv_original_pwd.getText().toString().trim()
                    val newPwd = cv_new_pwd.getText().toString().trim()
                    val confirmNewPwd = cv_confirm_pwd.getText().toString().trim()

                    // Checks run in this order and stop at the first failure: old, new and confirm
                    // fields must be non-empty, the new password must pass StringUtils.checkPass,
                    // and new must equal confirm.
                    if (TextUtils.isEmpty(oldPwd)) {
                        ViewUtils.showSnackBar(v_container, getString(R.string.register_tip_inputPassword), false)
                        return@setOnClickListener
                    }

                    if (TextUtils.isEmpty(newPwd)) {
                        ViewUtils.showSnackBar(v_container, getString(R.string.hint_input_new_pwd), false)
                        return@setOnClickListener
                    }

                    if (TextUtils.isEmpty(confirmNewPwd)) {
                        ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_confirm_pass), false)
                        return@setOnClickListener
                    }

                    if (!StringUtils.checkPass(newPwd)) {
                        ViewUtils.showSnackBar(v_container , getString(R.string.hint_new_pass), false)
                        return@setOnClickListener
                    }
                    if (newPwd != confirmNewPwd) {
                        ViewUtils.showSnackBar(v_container, getString(R.string.toast_pass_inconsistent), false)
                        return@setOnClickListener
                    }

                    // The three blocks below are separate ifs, but their conditions never overlap
                    // because googleStatus is tested as 0 or 1, so at most one request is sent. If
                    // googleStatus is neither 0 nor 1, or it is 1 while isOpenMobileCheck is
                    // neither 0 nor 1, nothing is sent and no message appears.
                    if (userInfoData.googleStatus == 0) {

                        if (userInfoData.isOpenMobileCheck == 1 && TextUtils.isEmpty(verifyCode)) {
                            ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_mobile_code), false)
                            return@setOnClickListener
                        }


                        // With Google verification off, the SMS code is sent as read from the view
                        // even when mobile check is off.
                        changeLoginPwd(smsAuthCode = verifyCode, loginPwd = oldPwd, newLoginPwd = newPwd)
                    }


                    if (userInfoData.isOpenMobileCheck == 0 && userInfoData.googleStatus == 1) {
                        val googleVerifyCode = cv_google_verify_code.getText().toString().trim()
                        if (TextUtils.isEmpty(googleVerifyCode)) {
                            ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_google_code), false)
                            return@setOnClickListener
                        }

                        changeLoginPwd(loginPwd = oldPwd, newLoginPwd = newPwd, googleCode = googleVerifyCode)
                    }

                    // Both factors are on. For example, with the SMS code filled and the Google
                    // field empty, the SMS check passes and the user sees toast_no_google_code.
                    if (userInfoData.googleStatus == 1 && userInfoData.isOpenMobileCheck == 1) {
                        val googleVerifyCode = cv_google_verify_code.getText().toString().trim()

                        if (TextUtils.isEmpty(verifyCode)) {
                            ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_mobile_code), false)
                            return@setOnClickListener
                        }
                        if (TextUtils.isEmpty(googleVerifyCode)) {
                            ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_google_code), false)
                            return@setOnClickListener
                        }


                        changeLoginPwd(smsAuthCode = verifyCode, loginPwd = oldPwd, newLoginPwd = newPwd, googleCode = googleVerifyCode)

                    }
                }
            }


            FIND_PWD -> {

                v_title.setTitle(getString(R.string.find_pwd))

                //隐藏不需要的布局
                cv_original_pwd.visibility = View.GONE
                // The Google and SMS inputs are hidden because this request sends only the new
                // password and the reset token.
                cv_google_verify_code.visibility = View.GONE
                cv_verification_code.visibility = View.GONE


                btn_confirm.setOnClickListener {
                    val newPwd = cv_new_pwd.getText().toString().trim()
                    val confirmPwd = cv_confirm_pwd.getText().toString().trim()

                    // Same order as change mode minus the old password: both fields must be
                    // non-empty, then the format check, then the match.
                    if (TextUtils.isEmpty(newPwd)) {
                        ViewUtils.showSnackBar(v_container, "新密码不能为空", false)
                        return@setOnClickListener
                    }
                    if (TextUtils.isEmpty(confirmPwd)) {
                        ViewUtils.showSnackBar(v_container, "确认密码不能为空", false)
                        return@setOnClickListener
                    }

                    if (!StringUtils.checkPass(newPwd)) {
                        ViewUtils.showSnackBar(v_container, getString(R.string.toast_new_pass_format_error), false)
                        return@setOnClickListener
                    }

                    if (newPwd != confirmPwd) {
                        ViewUtils.showSnackBar(v_container, getString(R.string.toast_pass_inconsistent), false)
                        return@setOnClickListener
                    }

                    // confirmPwd equals newPwd at this point, so either could be sent. The token
                    // is the one stored in onCreate.
                    HttpClient.getInstance().resetPwdStep3(loginPassword = confirmPwd, resetToken = token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetObserver<Any>() {
                            override fun onHandleSuccess(t: Any?) {
                                Log.d(TAG, "=====pwd 1:=suc=====${t}")
                                // On success the stored login info is updated with the new
                                // password before the activity finishes.
                                ViewUtils.showSnackBar(v_container, "密码找回成功", true)
                                val loginInfo  = LoginManager.getInstance().getLoginInfo()
                                loginInfo.setLoginPwd(confirmPwd)
                                LoginManager.getInstance().saveLoginInfo(loginInfo)
                                finish()
                            }

                            override fun onHandleError(code: Int, msg: String?) {
                                // The base handler runs first, then the server message is shown; a
                                // null msg is passed to the snackbar as is.
                                super.onHandleError(code, msg)
                                ViewUtils.showSnackBar(v_container, msg, false)
                            }

                        })
                }
            }

        }
    }

    // Sends the change request for change mode. The SMS and Google codes default to empty strings,
    // so each caller passes only the factors its verification state requires. Results arrive on
    // the main thread. On success newLoginPwd replaces the saved password in LoginManager's login
    // info and the activity finishes. On error the server message is shown and the form stays open
    // for another try.
    fun changeLoginPwd(smsAuthCode: String = "",
                       loginPwd: String,
                       newLoginPwd: String,
                       googleCode: String = ""
    ) {
        HttpClient.getInstance().changeLoginPwd(
            smsAuthCode = smsAuthCode,
            loginPwd = loginPwd,
            newLoginPwd = newLoginPwd,
            googleCode = googleCode
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {

                    ViewUtils.showSnackBar(v_container, "密码修改成功", true)
                    val loginInfo  = LoginManager.getInstance().getLoginInfo()
                    loginInfo.setLoginPwd(newLoginPwd)
                    LoginManager.getInstance().saveLoginInfo(loginInfo)

                    finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ViewUtils.showSnackBar(v_container, msg, false)
                }

            })
    }
}
