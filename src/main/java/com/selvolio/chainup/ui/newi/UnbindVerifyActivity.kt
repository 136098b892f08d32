/*
 * Collects an SMS code and a Google authenticator code and sends them to unbind either the phone
 * check or the Google authenticator. The choice comes from an int extra that enter2 passes in and
 * that onCreate reads into unbindType before the confirm button is wired. The button handler
 * checks both fields and then calls one of two request methods. Each request runs on the io
 * scheduler and delivers its result on the main thread. On success it clears the matching flag on
 * the user data cached by LoginManager, saves it and closes the screen.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_unbind_verify.*

class UnbindVerifyActivity : NewBaseActivity() {

    companion object {
        const val TYPE = "type"
        const val MOBILE_TYPE = 0
        const val GOOGLE_TYPE = 1
        /**
         * Starts the screen with the unbind mode stored under TYPE; callers should pass
         * MOBILE_TYPE or GOOGLE_TYPE.
         */
        fun enter2(context: Context, type: Int) {
            val i = Intent(context, UnbindVerifyActivity::class.java)
            i.putExtra(TYPE, type)
            context.startActivity(i)
        }
    }

    private var unbindType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unbind_verify)
        setContext(this)
        // A missing extra yields 0, so the screen falls back to MOBILE_TYPE.
        unbindType = intent.getIntExtra(TYPE, 0)
        initClickListener()
    }

    private fun initClickListener() {
        // The code view gets an empty country and phone number and a fixed otype before any click
        // can read its code.
        cv_verification_code.setCountry("")
        cv_verification_code.setPhoneNumber("")
        cv_verification_code.setOtype(14)
        btn_confirm.setOnClickListener {
            val smsValidCode = cv_verification_code.getCode()
            val googleValidCode = cv_google_verify_code.getText().toString().trim()
            // Both codes are required in either mode. The SMS field is checked first, so with both
            // fields empty only the mobile-code message appears.
            when {
                TextUtils.isEmpty(smsValidCode) -> {
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_mobile_code), false)
                }
                TextUtils.isEmpty(googleValidCode) -> {
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_google_code), false)
                }
                else -> {
                    // Any value other than the two constants matches no branch, and no request is
                    // sent.
                    when (unbindType) {
                        MOBILE_TYPE -> unbindMobileVerify(smsValidCode, googleValidCode)
                        GOOGLE_TYPE -> unbindGoogleVerify(smsValidCode, googleValidCode)
                    }
                }
            }
        }
    }

    /**
     * 解绑谷歌验证器
     */
    fun unbindGoogleVerify(smsValidCode: String, googleCode: String) {
        HttpClient.instance.unbindGoogleVerify(smsValidCode, googleCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        ViewUtils.showSnackBar(v_container, getString(R.string.toast_close_verify_suc), true)
                        // The cached user record is changed in place and saved back, so
                        // LoginManager holds googleStatus 0 after the screen closes.
                        val userInfoData = LoginManager.getInstance(getContext()).userInfoData
                        userInfoData.googleStatus = 0
                        LoginManager.getInstance().saveUserData(userInfoData)
                        finish()

                    }

                    // On failure the screen stays open and shows the server message, so the user
                    // can correct the codes and confirm again.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ViewUtils.showSnackBar(v_container, msg, false)
                        Log.d(TAG, "===unbindGoogleVerify:=err=${msg}")

                    }

                })
    }

    /**
     * 解绑手机
     */
    fun unbindMobileVerify(smsValidCode: String, googleCode: String) {
        HttpClient.instance.unbindMobileVerify(smsValidCode, googleCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        ViewUtils.showSnackBar(v_container, getString(R.string.toast_close_verify_suc), true)
                        val userInfoData = LoginManager.getInstance(getContext()).userInfoData
                        // Works like the Google path but clears openMobileCheck instead.
                        userInfoData.openMobileCheck = 0
                        LoginManager.getInstance().saveUserData(userInfoData)
                        finish()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        Log.d(TAG, "===unbindMobileVerify:=err=${msg}")
                        ViewUtils.showSnackBar(v_container, msg, false)
                    }

                })
    }
}
