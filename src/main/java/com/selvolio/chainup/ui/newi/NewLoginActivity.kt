/*
 * Handles account login. The login button checks the account and password fields and calls the
 * login endpoint. On success it stores the account, password and token, then opens a ComDialog for
 * a second-step code; confirming that code calls confirmLogin, which fetches user info afterwards.
 * When the public verify type is 2, three slider-check values must be filled before login is sent,
 * and they go with the request. EventBus registration in onCreate, undone in onDestroy, lets a
 * chosen country update the dialing code shown on screen and later passed to the dialog.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.geetest.sdk.GT3GeetestUtils
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.dialog.ComDialog
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.ViewUtils
import com.selvolio.chainup.wedegit.ClearEditText

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.activity_new_login.*

/*
*
*账号登录界面
 */
class NewLoginActivity : NewBaseActivity() {
    // Geetest helper, null until set up.
    private var gt3GeetestUtils: GT3GeetestUtils? = null
    // Dialing code, starting at "86". onEvent4Area replaces it, and it is handed to ComDialog
    // after login.
    var areaCode = "86"
    // Slider-check results. With verify type 2, login is blocked while any of the three is empty;
    // they are sent in order as challenge, validate and seccode.
    private var params1 = ""
    private var params2 = ""
    private var params3 = ""
    private val captchaURL = "https://appapi.exchange.example/common/tartCaptcha"
    // Read once when the activity is constructed. The value 2 shows the slider button and makes
    // the slider values required.
    val verificationType = PublicInfoManager.getInstance().verifyType
    // Token from the first login response, kept here so confirmLogin can set it again after the
    // code is accepted.
    var token: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)
        context = this
        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) org.greenrobot.eventbus.EventBus.getDefault().register(this)
        initClickListener()
        if (verificationType == 2)
            initGT3GeetestUtils()
    }

    override fun onResume() {
        super.onResume()
        // Done in onResume, so the logo and the saved account are refreshed each time the screen
        // comes back.
        PublicInfoManager.getAppLogos()?.let {
            val url = it.loginLogo
            Glide.with(this@NewLoginActivity).load(url).into(iv_login_logo)
        }
        LoginManager.getInstance().loginInfo?.let {
            if (!TextUtils.isEmpty(it.account)) {
                cv_phone.getEtInput().setText(it.account)
                // Puts the cursor after the prefilled account.
                cv_phone.getEtInput().setSelection(it.account.length ?: 0)
            }

        }

    }


    private fun initClickListener() {
        ib_back.setOnClickListener { finish() }
        if (verificationType == 2) {
            btn_geetest.visibility = View.VISIBLE
        } else {
            btn_geetest.visibility = View.GONE
        }
        btn_login.setOnClickListener {
            var phone = cv_phone.findViewById<ClearEditText>(R.id.et_input).text.toString()
            var pwd = cv_pwd.findViewById<ClearEditText>(R.id.et_input).text.toString()
            Log.d(TAG, "phone = $phone")
            // Checks run in order and only the first failure is shown. Example: with both account
            // and password empty, only the no-account message appears.
            when {
                TextUtils.isEmpty(phone) -> ViewUtils.showSnackBar(
                    v_container,
                    getString(R.string.toast_no_account),
                    false
                )
                TextUtils.isEmpty(pwd) -> ViewUtils.showSnackBar(
                    v_container,
                    getString(R.string.register_tip_inputPassword),
                    false
                )
                verificationType == 2 -> {
                    if (TextUtils.isEmpty(params1) || TextUtils.isEmpty(params2) || TextUtils.isEmpty(
                            params3
                        )
                    ) {
                        ViewUtils.showSnackBar(
                            v_container,
                            getString(R.string.toast_no_sliding_block),
                            false
                        )
                    } else {
                        login(phone, pwd, params1, params2, params3)
                    }

                }
                else -> {
                    // Other verify types rely on the empty-string defaults for the three slider
                    // fields.
                    login(phone, pwd)
                }
            }


        }

        tv_now_register.setOnClickListener {
            startActivity(Intent(this@NewLoginActivity, NewRegisterActivity::class.java))
        }

        tv_forget_pass.setOnClickListener {
            FindPwdByPhoneActivity.enter2(context, 0)
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    // MAIN thread mode makes this view update run on the UI thread, whatever thread posts the
    // CountryInfo.
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        areaCode = area.dialingCode
        Log.d(TAG, "==========area:====" + area.toString())
        // A Chinese locale shows cnName, others show enName; both are followed by a space and the
        // dialing code.
        if (Locale.getDefault().language.contentEquals("zh"))
            cv_area.setAreaText(area.cnName + " " + area.dialingCode)
        else
            cv_area.setAreaText(area.enName + " " + area.dialingCode)
    }

    // The empty defaults let the non-slider path call this with just account and password.
    private fun login(
        mobile: String, password: String, geetest_challenge: String = "", geetest_validate: String = "",
        geetest_seccode: String = ""
    ) {
        showProgressDialog(getString(R.string.logging))
        // The request runs on the io scheduler and its callbacks on the main thread, so they can
        // touch views and dialogs.
        HttpClient.instance.login(mobile, password, geetest_challenge, geetest_validate, geetest_seccode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(t: JsonObject?) {
                    cancelProgressDialog()
                    token = t!!.get("token").asString
                    val info = LoginManager.getInstance().loginInfo
                    // When a different account logs in, the saved gesture password and user data
                    // are cleared, so the previous account's data is not kept.
                    if (mobile != info.account) {
                        LoginManager.getInstance().saveGesturePass(null)
                        LoginManager.getInstance().saveUserData(null)
                    }
                    LoginManager.getInstance().saveLoginPwd(password)
                    info.account = mobile
                    info.loginPwd = password
                    LoginManager.getInstance().saveLoginInfo(info)

                    // The token is set on the HttpClient instance before the confirmLogin request
                    // can be sent from the dialog.
                    HttpClient.instance.token = token
                    LoginManager.getInstance().setToken(token)
                    Log.d(TAG, "=====是否登录：======" + LoginManager.getInstance().isLogined)
                    Log.d("=== mobile login====", "登录成功")
                    // The response type picks the dialog mode. MESSAGE_CODE sends an SMS code,
                    // EMAIL_CODE sends an email code, and any other type shows the dialog without
                    // sending either.
                    val type = t.get("type").asInt
                    val dialog = ComDialog(context, R.style.commonDialogTheme, type, mobile, areaCode)
                    dialog.setCancelable(false)
                    // Showing a dialog on a finishing or destroyed activity's window fails, so in
                    // that case the dialog is skipped.
                    if (!isDestroyed && !isFinishing) {
                        dialog.show()
                        if (type == ComDialog.MESSAGE_CODE)
                            dialog.sendMobileVerifyCode(context)
                        else if (type == ComDialog.EMAIL_CODE)
                            dialog.sendEmailVerifyCode(context)
                        dialog.setOnConfirmClickListener(object : ComDialog.OnConfirmClickListener {
                            override fun onClick(view: View) {
                                Log.d(TAG, "=====authCode======" + dialog.authCode)
                                // An empty code only shows a snackbar. Otherwise confirmLogin is
                                // called with the same type that opened the dialog.
                                if (TextUtils.isEmpty(dialog.authCode))
                                    ViewUtils.showSnackBar(
                                        v_container,
                                        getString(R.string.login_tip_inputCode),
                                        false
                                    )
                                else {
                                    confirmLogin(dialog.authCode!!, type)
                                }
                            }
                        })
                    }


                }

                // On failure nothing is stored. The progress dialog closes and the server message
                // is toasted.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                    Log.d(TAG, "====code:=$code" + "msg:" + msg)
                }

            })


    }


    // Sends the entered code with the type converted to a string. Success completes the login
    // begun in login().
    fun confirmLogin(authCode: String, type: Int) {
        Log.d(TAG, "=====confirmLogin()======" + authCode)
        showProgressDialog(getString(R.string.loading))
        HttpClient.instance.confirmLogin(authCode, type.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    // Applies the token kept from the first login response.
                    LoginManager.getInstance().setToken(token)
                    // The user-info request starts after finish(). Its callbacks only write to
                    // LoginManager and log, so they touch no views of this activity.
                    this@NewLoginActivity.finish()
                    getUserInfo()
                    ToastUtils.showCusToast(
                        context,
                        getString(R.string.login_tip_loginsuccess),
                        R.mipmap.ic_login_suc
                    )
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    Log.d(TAG, "===err:==$msg")
                    cancelProgressDialog()
                    // The server message goes to a snackbar. The code dialog is not dismissed
                    // here.
                    ViewUtils.showSnackBar(v_container, msg, false)
                }


            })
    }

    // Stores the fetched user data in LoginManager. A null result is ignored.
    private fun getUserInfo() {
        HttpClient.instance.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<UserInfoData>() {
                override fun onHandleSuccess(userInfoData: UserInfoData?) {
                    userInfoData?.let {
                        Log.d(TAG, "=====userInfo:=====$it")
                        LoginManager.getInstance().saveUserData(it)
                        // The server gesture password is copied only when no local one exists, so
                        // an existing local value is not overwritten.
                        if (!TextUtils.isEmpty(userInfoData.gesturePwd) &&
                            TextUtils.isEmpty(LoginManager.getInstance().gesturePass)
                        ) {
                            LoginManager.getInstance().saveGesturePass(userInfoData.gesturePwd)
                        }
                    }

                }

                // Errors here are only logged, and the login already completed stays in place.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    Log.d(TAG, "=====userInfo:=====$msg")

                }

            })
    }

    // NEW_TASK together with CLEAR_TASK starts NewMainActivity in a fresh task and drops the
    // existing stack, so back cannot return here.
    private fun reStart(context: Context) {
        val intent = Intent(context, NewMainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    fun initGT3GeetestUtils() {
    }

    fun runAPI1() {}
}
