/*
 * Password recovery step that collects an ID number, a Google code or both. enter2 carries the
 * token and two status flags, and onCreate shows only the fields whose flag is 1. The next button
 * checks that the shown fields are not blank and sends both trimmed values with the token to
 * findPwdStep3 under a progress dialog. On success it opens the reset screen with the same token
 * and closes this one.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 找回密码第三步：已认证的账号填证件号，绑定谷歌的账号填谷歌验证码，通过后去重置密码。
 */
class FindPwd2verifyActivity : NewBaseActivity() {

    companion object {
        private const val TOKEN = "token"
        private const val ID_CARD = "id_card"
        private const val GOOGLE = "google"

        fun enter2(context: Context, token: String, idCardStatus: Int, googleAuthStatus: Int) {
            val intent = Intent(context, FindPwd2verifyActivity::class.java)
            intent.putExtra(TOKEN, token)
            intent.putExtra(ID_CARD, idCardStatus)
            intent.putExtra(GOOGLE, googleAuthStatus)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd2verify)
        setContext(this)
        val token = intent.getStringExtra(TOKEN) ?: ""
        // Only 1 asks for the field; a missing extra defaults to 0 and hides it.
        val needIdCard = intent.getIntExtra(ID_CARD, 0) == 1
        val needGoogle = intent.getIntExtra(GOOGLE, 0) == 1
        val psvId = findViewById<PwdSetView>(R.id.psv_id)
        val psvGoogle = findViewById<PwdSetView>(R.id.psv_google_code)
        psvId.visibility = if (needIdCard) View.VISIBLE else View.GONE
        psvGoogle.visibility = if (needGoogle) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.btn_next).setOnClickListener {
            // Hidden fields are not checked, and a value of only spaces counts as empty.
            if (needIdCard && TextUtils.isEmpty(psvId.text.trim())) {
                ToastUtils.showToast(getString(R.string.toast_no_idcard))
                return@setOnClickListener
            }
            if (needGoogle && TextUtils.isEmpty(psvGoogle.text.trim())) {
                ToastUtils.showToast(getString(R.string.toast_no_google_code))
                return@setOnClickListener
            }
            showProgressDialog(getString(R.string.loading))
            // Both values are sent in every case, including the text of a hidden field.
            HttpClient.instance.findPwdStep3(token, psvId.text.trim(), psvGoogle.text.trim())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetObserver<Any>() {
                        override fun onHandleSuccess(t: Any?) {
                            cancelProgressDialog()
                            ResetPwdActivity.enter2(context, token)
                            // Finishing here keeps this step off the back stack behind the reset
                            // screen.
                            finish()
                        }

                        override fun onHandleError(code: Int, msg: String?) {
                            // The dialog is closed on error as well, so the screen is not left
                            // behind it, and the message is shown as a toast.
                            super.onHandleError(code, msg)
                            cancelProgressDialog()
                            ToastUtils.showToast(msg)
                        }
                    })
        }
    }
}
