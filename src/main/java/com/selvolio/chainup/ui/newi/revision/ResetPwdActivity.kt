/*
 * Resets the user's password with a token passed in by enter2. onCreate reads the token, and each
 * PwdSetView listener records its field's text. Once both fields have text, the listener enables
 * the next button and calls toNext to attach the click handler. The click handler validates the
 * input and then calls findPwdStep4. That method sends the request off the main thread, and on
 * success it opens the login screen, stores the new password in the saved login info and closes
 * this screen.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.LoginInfo
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ResetPwdActivity : NewBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pwd)
        setContext(this)
        // Starting this activity without a TOKEN extra throws here, so callers should go through
        // enter2, which always sets it.
        token = intent?.getStringExtra(TOKEN) ?: throw NullPointerException()
        val etPwd = findViewById<PwdSetView>(R.id.psv_1st)
        etPwd.setOnTextListener(object : PwdSetView.OnTextListener {
            override fun showText(text: String): String {
                // Kept in a field so that either listener can check both fields' latest values.
                text_pwd = text
                if (!TextUtils.isEmpty(text_pwd) &&
                    !TextUtils.isEmpty(text_pwd2)) {
                    findViewById<SuperTextView>(R.id.btn_next).alpha = 1f
                    findViewById<SuperTextView>(R.id.btn_next).isClickable = true
                    // Runs on every keystroke while both fields have text, each time replacing the
                    // button's click listener with an identical one.
                    toNext()
                } else {
                    // Reached when either field is empty, for example after the confirm field is
                    // cleared, so the button is dimmed and stops taking clicks.
                    findViewById<SuperTextView>(R.id.btn_next).alpha = 0.6f
                    findViewById<SuperTextView>(R.id.btn_next).isClickable = false
                }
                return text
            }
        })
        val etConfirmPwd = findViewById<PwdSetView>(R.id.psv_2nd)
        etConfirmPwd.setOnTextListener(object : PwdSetView.OnTextListener {
            override fun showText(text: String): String {
                // Mirrors the first listener so that the button state follows whichever field
                // changed last.
                text_pwd2 = text
                if (!TextUtils.isEmpty(text_pwd) &&
                    !TextUtils.isEmpty(text_pwd2)) {
                    findViewById<SuperTextView>(R.id.btn_next).alpha = 1f
                    findViewById<SuperTextView>(R.id.btn_next).isClickable = true
                    toNext()
                } else {
                    findViewById<SuperTextView>(R.id.btn_next).alpha = 0.6f
                    findViewById<SuperTextView>(R.id.btn_next).isClickable = false
                }
                return text
            }
        })
    }

    private fun toNext() {
        findViewById<SuperTextView>(R.id.btn_next).setOnClickListener {
            // Reads the views again instead of text_pwd and text_pwd2. The checks run in a fixed
            // order: first field empty, second empty, format, then match. The first failure shows
            // a toast and aborts the request.
            if (TextUtils.isEmpty(findViewById<PwdSetView>(R.id.psv_1st).text)) {
                ToastUtils.showToast(getString(R.string.register_tip_inputPassword))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<PwdSetView>(R.id.psv_2nd).text)) {
                ToastUtils.showToast(getString(R.string.toast_no_confirm_pass))
                return@setOnClickListener
            }
            if (!StringUtils.checkPass(findViewById<PwdSetView>(R.id.psv_1st).text)) {
                ToastUtils.showToast(getString(R.string.hint_new_pass))
                return@setOnClickListener
            }
            // In Kotlin, != on strings compares their content, so two equal entries pass this
            // check.
            if (findViewById<PwdSetView>(R.id.psv_1st).text != findViewById<PwdSetView>(R.id.psv_2nd).text) {
                ToastUtils.showToast(getString(R.string.toast_pass_inconsistent))
                return@setOnClickListener
            }
            findPwdStep4(token, findViewById<PwdSetView>(R.id.psv_1st).text)
        }
    }

    private fun findPwdStep4(token: String, loginPword: String = "") {
        val tvLoading = getString(R.string.loading)
        showProgressDialog(tvLoading)
        // The network call runs on the io scheduler, and the callbacks come back on the main
        // thread, where the dialog and toasts are allowed to touch the UI.
        HttpClient.getInstance().findPwdStep4(token, loginPword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    object : NetObserver<Any>() {
                        override fun onHandleError(code: Int, msg: String?) {
                            super.onHandleError(code, msg)
                            // The progress dialog is dismissed on both the error path and the
                            // success path.
                            cancelProgressDialog()
                            ToastUtils.showToast(msg)
                        }

                        override fun onHandleSuccess(json: Any?) {
                            cancelProgressDialog()
                            LoginActivity.enter2(getContext())
                            // Writes the new password into the stored login info so that the saved
                            // credentials match the changed password.
                            val userInfo: LoginInfo = LoginManager.getInstance().loginInfo
                            userInfo.loginPwd = loginPword
                            LoginManager.getInstance().saveLoginInfo(userInfo)
                            ToastUtils.showToast(getString(R.string.common_tip_editSuccess))
                            finish()
                        }
                    }
                )
    }

    /**
     * token is set from the intent in onCreate, and text_pwd and text_pwd2 hold the last text each
     * field reported.
     */
    var token = ""
    var text_pwd = ""
    var text_pwd2 = ""

    companion object {

        const val TOKEN = "token"
        /**
         * Puts the token under the TOKEN key, which is the extra onCreate requires.
         */
        fun enter2(context: Context, token: String) {
            val intent = Intent(context, ResetPwdActivity::class.java)
            intent.putExtra(TOKEN, token)
            context.startActivity(intent)
        }
    }
}
