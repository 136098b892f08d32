/*
 * Drives the first screens of password recovery. Typing an account enables the next button, which
 * sends the account to findPwdStep1, plus three slider-captcha strings when verificationType is 2.
 * The token from that call is kept in a field, and a bottom dialog then opens. In the dialog the
 * user requests a code by email or SMS, which starts a one-second countdown, then confirms;
 * findPwdStep2 sends the token and typed code, and its response picks ResetPwdActivity or
 * FindPwd2verifyActivity. The token, code and isCountingDown fields are shared by the dialog,
 * network callbacks and countdown, so step 1 must succeed before the dialog or step 2 can run.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.google.gson.JsonObject
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.timmy.tdialog.listener.OnViewClickListener
import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.manager.ActivityManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.wedegit.ClearEditText

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_find_pwd.*

class FindPwdActivity : NewBaseActivity() {
    // Read once when the activity is created; the value 2 selects the captcha path, both for
    // showing btn_geetest and for what step 1 sends.
    var verificationType = PublicInfoManager.getInstance().verifyType
    // Read by toNext as challenge, validate and seccode at indices 0, 1 and 2; while it is empty,
    // step 1 is blocked with a toast.
    var gee3test: ArrayList<String> = ArrayList()
    // Set from the step-1 response, then sent with both code requests and with step 2, and passed
    // on to the next screen.
    var token = ""
    // Countdown length in seconds: the button label shows countTotalTime minus the tick number, so
    // with 90 it reads 90s at the first tick and ends at tick 90.
    var countTotalTime = 90
    // True from the send tap until the countdown ends or resets; the dialog's text watcher reads
    // it so that editing the code cannot re-enable the send button mid-countdown.
    private var isCountingDown = false
    // Trimmed text of the dialog's code field, updated on each edit and sent by findPwdStep2.
    var code = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd)
        setContext(this)
        ActivityManager.pushAct2Stack(this)
        if (verificationType == 2) {

        } else if (verificationType == 1) {

        } else {

        }
        initClicker()
    }

    private fun initClicker() {
        btn_geetest.visibility = if (verificationType == 2) View.VISIBLE else View.GONE
        ib_back.setOnClickListener { finish() }
        // Each change of the account text toggles the next button. Empty text dims it to 0.6 alpha
        // and makes it unclickable; otherwise it is enabled and its click handler is installed
        // again through toNext. The text is returned unchanged.
        psv_account.setOnTextListener(object : PwdSetView.OnTextListener {
            override fun showText(text: String): String {
                if (TextUtils.isEmpty(text)) {
                    btn_next.alpha = 0.6f
                    btn_next.isClickable = false
                } else {
                    btn_next.alpha = 1f
                    btn_next.isClickable = true
                    toNext()
                }
                return text
            }
        })

    }

    // Installs the click handler for the next button. With verificationType 2 the three captcha
    // values are sent along; any other type calls findPwdStep1 with just the account, so its
    // defaults of type 0 and empty strings are sent.
    private fun toNext() {
        btn_next.setOnClickListener {
            if (verificationType == 2) {
                if (gee3test.isEmpty()) {
                    ToastUtils.showToast(getString(R.string.toast_no_sliding_block))
                    return@setOnClickListener
                }
                findPwdStep1(
                    psv_account.text,
                    verificationType,
                    gee3test[0],
                    gee3test[1], gee3test[2]
                )
            } else {
                findPwdStep1(
                    psv_account.text
                )
            }
        }

    }

    // Builds the verification dialog shown after step 1 succeeds. It shows the account and allows
    // confirm only with a non-empty code. A send-code tap goes to email when the account contains
    // '@' and to SMS otherwise.
    private fun showSafetyDialog() {
        TDialog.Builder(supportFragmentManager)
            .setLayoutRes(R.layout.dialog_bottom_safety_verify)
            .setScreenWidthAspect(this, 1.0f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.8f)
            .setCancelableOutside(true)
            .setOnBindViewListener(object : OnBindViewListener {
                override fun bindView(holder: BindViewHolder?) {
                    holder?.setText(R.id.tv_account, psv_account.text)
                    holder?.getView<ClearEditText>(R.id.et_input_code)?.addTextChangedListener(
                        object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {

                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                                // Re-applied on every edit so the send button stays disabled while
                                // a countdown runs.
                                holder.getView<TextView>(R.id.btn_send_code).isClickable =
                                    !isCountingDown
                                code = s.toString().trim()
                                if (TextUtils.isEmpty(code)) {
                                    holder.getView<TextView>(R.id.btn_confirm).isClickable = false
                                    holder.getView<TextView>(R.id.btn_confirm).alpha = 0.6f
                                } else {
                                    holder.getView<TextView>(R.id.btn_confirm).isClickable = true
                                    holder.getView<TextView>(R.id.btn_confirm).alpha = 1f
                                }

                            }

                            override fun afterTextChanged(s: Editable?) {

                            }
                        })
                }
            })
            .addOnClickListener(R.id.btn_choose_verify, R.id.btn_confirm, R.id.btn_send_code)
            .setOnViewClickListener(object : OnViewClickListener {
                override fun onViewClick(holder: BindViewHolder?, view: View, tDialog: TDialog) {
                    when (view.id) {
                        R.id.btn_confirm -> {
                            // The dialog is dismissed before step 2 runs; the typed code is
                            // already held in the code field.
                            tDialog.dismiss()
                            findPwdStep2()

                        }
                        R.id.btn_choose_verify -> {
                            ToastUtils.showToast("切换验证方式")
                        }
                        R.id.btn_send_code -> {

                            if (psv_account.text.contains("@")) {
                                sendEmailVerifyCode(view as TextView)
                            } else {
                                sendMobileVerifyCode(view as TextView)
                            }
                        }
                    }
                }

            })
            .setGravity(Gravity.BOTTOM)
            .create()
            .show()
    }

    /**
     * 第一步
     */
    private fun findPwdStep1(
        registerCode: String,
        verificationType: Int = 0,
        geetest_challenge: String = "",
        geetest_validate: String = "",
        geetest_seccode: String = ""
    ) {
        val msg = getString(R.string.loading)
        showProgressDialog(msg)
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // because the callbacks touch views and dialogs.
        HttpClient.instance
            .findPwdStep1(
                registerCode,
                verificationType,
                geetest_challenge,
                geetest_validate,
                geetest_seccode
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(data: JsonObject?) {
                    cancelProgressDialog()
                    // 第二步 验证
                    token = data?.get("token")?.asString!!
                    // The dialog opens only after the token is stored, because the code requests
                    // and step 2 all send it.
                    showSafetyDialog()
                }

                override fun onHandleError(
                    code: Int,
                    msg: String?
                ) {
                    // The progress dialog opened before the request is closed in both the success
                    // and error handlers.
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    /**
     * 第二步
     */
    private fun findPwdStep2() {
        val msg = getString(R.string.loading)
        showProgressDialog(msg)

        HttpClient.instance
            .findPwdStep2(
                token,
                code
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(data: JsonObject?) {
                    cancelProgressDialog()
                    // 第三步
                    val idCardStatus = data?.get("isCertificateNumber")?.asString ?: "0"
                    // Both flags are read as strings and default to "0" when absent. Only when
                    // both are "0" does the flow go straight to ResetPwdActivity. If either
                    // differs, for example isGoogleAuth "1", both are converted to Int and handed
                    // to FindPwd2verifyActivity along with the token.
                    val googleAuthStatus = data?.get("isGoogleAuth")?.asString ?: "0"

                    if (idCardStatus == "0" && googleAuthStatus == "0") {
                        // 进去重置密码页面
                        ResetPwdActivity.enter2(
                            context,
                            token.toString()
                        )
                    } else {
                        FindPwd2verifyActivity.enter2(context, token, idCardStatus.toInt(), googleAuthStatus.toInt())
                    }

                }

                // The code parameter here is the server's error code and shadows the
                // verification-code field.
                override fun onHandleError(
                    code: Int,
                    msg: String?
                ) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    private fun sendMobileVerifyCode(view: TextView) {
        // The send button is disabled before the request goes out, so repeated taps can't send
        // twice. It becomes clickable again when the countdown reaches countTotalTime or the request fails.
        view.isClickable = false
        // Set together with disabling the button so that the dialog's text watcher also keeps it
        // disabled.
        isCountingDown = true
        HttpClient.instance
            .sendMobileCode(type = AppConstant.FIND_PWD_MOBILE, token = token)
            .subscribeOn(Schedulers.io())
            .flatMap {
                Log.d("-----------", it.toString())
                // A successful send switches the stream to a one-second interval that drives the
                // countdown. A failed send shows the server message and substitutes an empty
                // stream, so no ticks arrive.
                if (it.isSuccess) {
                    Observable.interval(1, TimeUnit.SECONDS)
                } else {
                    ToastUtils.toastOnUIThread(it.msg)
                    Observable.empty<Long>()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                // Kept from onSubscribe so that onNext can stop the interval itself once the
                // countdown ends.
                var disposable: Disposable? = null;
                // Runs when the chain completes without being disposed, which is the path a failed
                // send takes; it restores the button.
                override fun onComplete() {
                    resetSendButton(view)
                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                // Ticks start at 0, so the label runs 90s, 89s, down to 1s. At tick 90 it briefly
                // shows 0s, then the check below restores the get-code label, colour and click
                // state and disposes the subscription. A finished countdown therefore never
                // reaches onComplete.
                override fun onNext(t: Long) {
                    view.text =
                        "${countTotalTime - t.toInt()}s"
                    view.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_637498
                        )
                    )
                    if (t.toInt() == countTotalTime) {
                        view.text = getString(R.string.get_code)
                        view.isClickable = true
                        view.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.main_color
                            )
                        )
                        isCountingDown = false
                        disposable?.dispose()
                    }
                }

                // Errors from the send request or the stream show their message and restore the
                // button.
                override fun onError(e: Throwable) {
                    ToastUtils.showToast(e.message)
                    resetSendButton(view)
                }

            })

    }

    // Mirrors sendMobileVerifyCode step for step, differing only in calling sendEmailCode with the
    // FIND_PWD_EMAIL type; countdown changes need to be made in both methods.
    private fun sendEmailVerifyCode(
        view: TextView
    ) {
        // Disabled before the request as in the SMS path, and unlocked by the same countdown end,
        // completion or error.
        view.isClickable = false
        isCountingDown = true
        HttpClient.instance
            .sendEmailCode(type = AppConstant.FIND_PWD_EMAIL, token = token)
            .subscribeOn(Schedulers.io())
            .flatMap {
                Log.d("-----------", it.toString())
                if (it.isSuccess) {
                    Observable.interval(1, TimeUnit.SECONDS)
                } else {
                    ToastUtils.toastOnUIThread(it.msg)
                    Observable.empty<Long>()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                var disposable: Disposable? = null;
                override fun onComplete() {
                    resetSendButton(view)
                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(t: Long) {
                    view.text =
                        "${countTotalTime - t.toInt()}s"
                    view.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.c_637498
                        )
                    )
                    if (t.toInt() == countTotalTime) {
                        view.text = getString(R.string.get_code)
                        view.isClickable = true
                        view.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.main_color
                            )
                        )
                        isCountingDown = false
                        disposable?.dispose()
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(e.message)
                    resetSendButton(view)
                }

            })

    }

    // Shared restore step for completion and errors. It clears isCountingDown so the text watcher
    // stops holding the send button disabled.
    private fun resetSendButton(view: TextView) {
        isCountingDown = false
        view.text = getString(R.string.get_code)
        view.isClickable = true
        view.setTextColor(ContextCompat.getColor(context, R.color.main_color))
    }

    companion object {
        /**
         * Starts the screen with no extras; the verification type comes from PublicInfoManager,
         * and the account is entered by the user.
         */
        fun enter2(context: Context) {
            context.startActivity(Intent(context, FindPwdActivity::class.java))
        }
    }
}
