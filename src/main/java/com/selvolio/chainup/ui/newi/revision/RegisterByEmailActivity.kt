/*
 * Runs the first step of registering by email. Typing in the account field enables the next button
 * and installs its click handler. A click checks the email format and, for verification type 2,
 * the presence of the three geetest values. reg4Step1 then sends the address with null phone
 * fields. On success it opens VerifyCodeActivity, saves the address as the login account and
 * closes this screen. Unlike the phone screen, it keeps no area code and does not subscribe to
 * EventBus.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.ActivityManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RegisterByEmailActivity : NewBaseActivity() {
    /**
     * Read once at construction; 2 means sliding-block verification, which shows the geetest
     * button and gates submission on gee3test.
     */
    var verificationType = PublicInfoManager.getInstance().getVerifyType()
    /**
     * Read at indices 0, 1 and 2 as challenge, validate and seccode when verificationType is 2.
     */
    var gee3test = arrayListOf<String>()

    companion object {
        fun enter2(context: Context) {
            context.startActivity(Intent(context, RegisterByEmailActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_by_email)
        context = this
        ActivityManager.pushAct2Stack(this)
        val verificationType = this.verificationType

        findViewById<PwdSetView>(R.id.psv_account)
            .setOnTextListener(object : PwdSetView.OnTextListener {
                // Empty text dims the next button to 0.6 alpha and blocks clicks. Non-empty text
                // restores it and calls onNext, which replaces the previous click listener. The
                // text passes through unchanged.
                override fun showText(text: String): String {
                    if (TextUtils.isEmpty(text)) {
                        this@RegisterByEmailActivity.findViewById<SuperTextView>(R.id.btn_next).alpha =
                            0.6f
                        this@RegisterByEmailActivity.findViewById<SuperTextView>(R.id.btn_next).isClickable =
                            false
                    } else {
                        this@RegisterByEmailActivity.findViewById<SuperTextView>(R.id.btn_next).alpha =
                            1f
                        this@RegisterByEmailActivity.findViewById<SuperTextView>(R.id.btn_next).isClickable =
                            true
                        onNext()
                    }
                    return text
                }
            })
        initClicker()
    }

    private fun initClicker() {
        this.findViewById<View>(R.id.btn_geetest).visibility = if (verificationType == 2) View.VISIBLE else View.GONE
        this.findViewById<ImageButton>(R.id.ib_back).setOnClickListener {
            finish()
        }
        // Finishes this screen before opening login so the two do not stack.
        this.findViewById<TextView>(R.id.btn_login).setOnClickListener {
            finish()
            LoginActivity.enter2(context)
        }
        // Switches to phone registration while leaving this screen open underneath.
        this.findViewById<Button>(R.id.btn_other_register).setOnClickListener {
            RegisterActivity.enter2(context)
        }
    }

    private fun onNext() {
        this.findViewById<SuperTextView>(R.id.btn_next).setOnClickListener {
            // The format check runs on the untrimmed field text and comes before the geetest
            // check, so an invalid address stops with a toast even when the slider values are
            // missing.
            if (!StringUtils.checkEmail(this@RegisterByEmailActivity.findViewById<PwdSetView>(R.id.psv_account).text)) {
                ToastUtils.showToast(getString(R.string.toast_email_error))
                return@setOnClickListener
            }
            // Sliding-block verification (type 2) needs the geetest challenge, validate and seccode
            if (this@RegisterByEmailActivity.verificationType == 2) {
                if (this@RegisterByEmailActivity.gee3test.isEmpty()) {
                    ToastUtils.showToast(getString(R.string.toast_no_sliding_block))
                    return@setOnClickListener
                }
                reg4Step1(
                    this@RegisterByEmailActivity.findViewById<PwdSetView>(R.id.psv_account).text.trim().toString(),
                    this@RegisterByEmailActivity.verificationType,
                    this@RegisterByEmailActivity.gee3test[0],
                    this@RegisterByEmailActivity.gee3test[1],
                    this@RegisterByEmailActivity.gee3test[2]
                )
            } else {
                // Without sliding-block verification, the three geetest fields take reg4Step1's
                // empty-string defaults.
                reg4Step1(
                    this@RegisterByEmailActivity.findViewById<PwdSetView>(R.id.psv_account).text.trim().toString(),
                    this@RegisterByEmailActivity.verificationType
                )
            }
        }
    }

    /**
     * Sends the first registration step with null country code and mobile and the email in the
     * third slot; it runs on the IO scheduler and its callbacks on the main thread.
     */
    private fun reg4Step1(
        email: String,
        verificationType: Int = 0,
        geetestChallenge: String = "",
        geetestValidate: String = "",
        geetestSeccode: String = ""
    ) {
        showProgressDialog(getString(R.string.loading))
        HttpClient.instance.reg4Step1(
            null,
            null,
            email,
            verificationType,
            geetestChallenge,
            geetestValidate,
            geetestSeccode
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    // Only the email is passed to the verify-code screen; no country code applies
                    // here.
                    VerifyCodeActivity.enter2(context, email)
                    LoginManager.getInstance().loginInfo.apply {
                        account = email
                        LoginManager.getInstance().saveLoginInfo(this)
                    }
                    // Unlike the phone flow, this screen finishes after success, so it is not left
                    // beneath the verification screen.
                    finish()

                }

                override fun onHandleError(code: Int, msg: String?) {
                    // Base handling runs first, then the dialog closes and the server message is
                    // shown as a toast.
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }
}
