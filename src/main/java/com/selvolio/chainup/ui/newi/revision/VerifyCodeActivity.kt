/*
 * Collects a registration verification code. On open it asks the server to send a code to the
 * account from the intent: by email when the account contains "@", by SMS otherwise. A successful
 * send starts a per-second countdown on the resend button. When the custom code input reports it
 * is complete, the account and code are submitted. Success opens the password-setting screen with
 * the returned bean and closes this one; failure shows the message and clears the input. The
 * countdown subscription is kept so onDestroy can stop it.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.widget.ImageButton
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.RegStep2Bean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class VerifyCodeActivity : NewBaseActivity() {

    /**
     * Filled from the ACCOUNT extra in onCreate; it chooses the send channel, is shown in
     * tv_account and is submitted as the register code.
     */
    var account: String = ""
    /**
     * Overwritten by the COUNTRY_CODE extra in onCreate; only the SMS request uses it.
     */
    var countryCode: String = "86"
    /**
     * Holds the subscription of the most recent send-code request so onDestroy can stop its
     * countdown.
     */
    private var mdDisposable: Disposable? = null

    /**
     * Countdown length in seconds; the button shows countTotalTime minus the tick index, so with
     * 90 it starts at "90s" and reaches "0s" on tick 90.
     */
    var countTotalTime = 90
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_code)
        // Kept so callbacks, such as the success handler in reg4Step2, have a Context to start the
        // next activity with.
        context = this
        // Both extras are expected to come from enter2, which always puts both keys.
        account = intent?.getStringExtra(ACCOUNT)!!
        countryCode = intent?.getStringExtra(COUNTRY_CODE)!!
        initClicker()
        //账号为邮箱的时候 发送邮件验证码，其他的发送手机验证码
        if (account.contains("@")) {
            sendEmailVerifyCode()
        } else {
            sendMobileVerifyCode()
        }
    }

    private fun initClicker() {
        var account_tv = findViewById<TextView>(R.id.tv_account)
        account_tv.text = account
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener {
            finish()
        }
        // textCompleted is the only place this activity calls reg4Step2, so the code is submitted
        // as soon as the input reports it is complete.
        findViewById<Super4EditText>(R.id.set_code).textChangedListener = object :
            Super4EditText.TextChangedListener {
            // Intermediate edits need no handling here.
            override fun textChanged(text: CharSequence) {
            }

            override fun textCompleted(text: CharSequence) {
                reg4Step2(account, text.toString().trim())
            }
        }
        // Taps only take effect while the button is clickable, which the send methods switch off
        // until the countdown ends.
        findViewById<TextView>(R.id.btn_send_code).setOnClickListener {
            //账号为邮箱的时候 发送邮件验证码，其他的发送手机验证码
            if (account.contains("@")) {
                sendEmailVerifyCode()
            } else {
                sendMobileVerifyCode()
            }
        }
    }

    companion object {
        private const val COUNTRY_CODE = "country_code"
        private const val ACCOUNT = "account"

        /**
         * Starts this screen; the country code defaults to "86" when the caller gives none, and
         * email accounts do not use it.
         */
        fun enter2(context: Context, account: String, countryCode: String = "86") {
            val intent = Intent(context, VerifyCodeActivity::class.java)
            intent.putExtra(ACCOUNT, account)
            intent.putExtra(COUNTRY_CODE, countryCode)
            context.startActivity(intent)
        }
    }

    /**
     * @param registerCode 用户名
     * @param numberCode   数字验证码
     */
    private fun reg4Step2(registerCode: String, numberCode: String) {
        // The dialog is closed in both the success and error callbacks, so it does not stay up
        // after a response.
        showProgressDialog(getString(R.string.loading))
        // The request runs on the io scheduler and results come back on the main thread, where
        // views can be touched.
        HttpClient.instance
                .reg4Step2(registerCode, numberCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<RegStep2Bean>() {
                    override fun onHandleSuccess(bean: RegStep2Bean?) {
                        cancelProgressDialog()
                        // The returned bean and the account are handed on to the password step;
                        // finishing removes this screen from the back stack.
                        PwdSetting4RegisterActivity.enter2(context, bean!!, registerCode)
                        finish()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                        // Clearing the input lets the user type a new code, which fires
                        // textCompleted again and retries the submit.
                        findViewById<Super4EditText>(R.id.set_code).clearText()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the interval so its ticks do not update views of a destroyed activity.
        mdDisposable?.dispose()
    }

    /**
     * 发送手机验证码
     */
    private fun sendMobileVerifyCode() {
        // Disabled before the request so repeated taps cannot start parallel sends.
        findViewById<TextView>(R.id.btn_send_code).isClickable = false
        HttpClient.instance.sendMobileCode(countryCode, account, AppConstant.REGISTER_MOBILE)
                .subscribeOn(Schedulers.io())
                .flatMap { result ->
                    Log.d("-----------", result.toString())
                    // On success the response is replaced by a one-second interval whose first
                    // tick, 0, arrives one second later. On failure the message is toasted through
                    // the UI-thread helper, because this block runs on the io scheduler, and the
                    // button is made clickable again.
                    if (result.isSuccess) {
                        Observable.interval(1, TimeUnit.SECONDS)
                    } else {
                        //弹出错信息
                        ToastUtils.toastOnUIThread(result.msg)
                        runOnUiThread { findViewById<TextView>(R.id.btn_send_code).isClickable = true }
                        Observable.empty<Long>()
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    // Local copy of the subscription so this observer can dispose itself when the
                    // countdown ends.
                    var disposable: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        // Also stored in the field so onDestroy can reach it.
                        mdDisposable = d
                    }

                    override fun onNext(o: Any ) {
                        // Observer<Any> receives the interval's Long ticks, so the value is cast
                        // to Number before use.
                        o as Number
                        var t = o.toLong()
                        // Example: tick 0 shows "90s" and tick 30 shows "60s".
                        findViewById<TextView>(R.id.btn_send_code).text =
                                (countTotalTime - t.toInt()).toString() + "s"
                        findViewById<TextView>(R.id.btn_send_code).setTextColor(
                                ContextCompat.getColor(
                                        getContext(),
                                        R.color.c_637498
                                )
                        )
                        // At tick 90 the "0s" label is at once replaced by the get_code text, then
                        // the button is re-enabled and recoloured and the interval disposed. About
                        // 91 seconds pass between the response and the button being usable again.
                        if (t.toInt() == countTotalTime) {
                            findViewById<TextView>(R.id.btn_send_code).text =
                                    getString(R.string.get_code)
                            findViewById<TextView>(R.id.btn_send_code).isClickable = true

                            findViewById<TextView>(R.id.btn_send_code).setTextColor(
                                    ContextCompat.getColor(
                                            getContext(),
                                            R.color.c_E3ECFF
                                    )
                            )
                            disposable?.dispose()
                        }
                    }

                    // Errors from the request or interval re-enable the button and show the message.
                    override fun onError(e: Throwable) {
                        findViewById<TextView>(R.id.btn_send_code).isClickable = true
                        ToastUtils.showToast(e.message)
                    }

                    override fun onComplete() {

                    }

                })
    }

    /**
     * 发送邮箱验证码
     */
    private fun sendEmailVerifyCode() {
        // Same flow as sendMobileVerifyCode, but the request needs only the account and uses the
        // email register type.
        findViewById<TextView>(R.id.btn_send_code).isClickable = false
        HttpClient.instance.sendEmailCode(account, AppConstant.REGISTER_EMAIL)
                .subscribeOn(Schedulers.io())
                .flatMap { result ->
                    Log.d("-----------", result.toString())
                    // Success turns into the one-second interval that drives the countdown;
                    // failure toasts the server message from the io thread.
                    if (result.isSuccess) {
                        //成功
                        Observable.interval(1, TimeUnit.SECONDS)
                    } else {
                        //弹出错信息
                        ToastUtils.toastOnUIThread(result.msg)
                        runOnUiThread { findViewById<TextView>(R.id.btn_send_code).isClickable = true }
                        Observable.empty<Long>()
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    var disposable: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        mdDisposable = d
                    }
                    // Ticks are handled exactly as in the SMS countdown: the label shows
                    // countTotalTime minus the tick, and the button is reset and the interval
                    // disposed at tick countTotalTime.
                    override fun onNext(o: Any ) {
                        o as Number
                        var t = o.toLong()
                        findViewById<TextView>(R.id.btn_send_code).text =
                                (countTotalTime - t.toInt()).toString() + "s"
                        findViewById<TextView>(R.id.btn_send_code).setTextColor(
                                ContextCompat.getColor(
                                        getContext(),
                                        R.color.c_637498
                                )
                        )
                        if (t.toInt() == countTotalTime) {
                            findViewById<TextView>(R.id.btn_send_code).text =
                                    getString(R.string.get_code)
                            findViewById<TextView>(R.id.btn_send_code).isClickable = true
                            findViewById<TextView>(R.id.btn_send_code).setTextColor(
                                    ContextCompat.getColor(
                                            getContext(),
                                            R.color.c_E3ECFF
                                    )
                            )
                            // Disposing ends the ticks; in RxJava, onComplete is not called on
                            // disposal.
                            disposable?.dispose()
                        }
                    }

                    override fun onError(e: Throwable) {
                        findViewById<TextView>(R.id.btn_send_code).isClickable = true
                        ToastUtils.showToast(e.message)
                    }

                    override fun onComplete() {

                    }

                })
    }
}
