/*
 * Runs the first step of registering by phone number. The user picks a country, which arrives as a
 * CountryInfo event over EventBus and updates areaCode. Typing in the account field enables the
 * next button and installs its click handler. When the verification type is 2, a click needs the
 * three geetest values before anything is sent. reg4Step1 then posts the dialing code and number.
 * On success it opens VerifyCodeActivity and stores the number as the login account.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.manager.ActivityManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterActivity : NewBaseActivity() {
    /**
     * Dialing code sent as the country code; it starts at "86" and is replaced each time
     * onEvent4Area receives a CountryInfo.
     */
    private var areaCode: String = "86"
    /**
     * Read once when the activity is constructed; the value 2 selects sliding-block verification,
     * which shows the geetest button and requires gee3test to hold three entries before a request
     * goes out.
     */
    var verificationType = PublicInfoManager.getInstance().getVerifyType()
    /**
     * Read at indices 0, 1 and 2 as challenge, validate and seccode; while it is empty, a type-2
     * submit stops with a toast.
     */
    var gee3test = arrayListOf<String>()

    companion object {
        // Starts the activity from any context with a plain intent carrying no extras.
        fun enter2(context: Context) {
            context.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        ActivityManager.pushAct2Stack(this)
        context = this
        val verificationType = this.verificationType
        // EventBus throws when the same subscriber is registered twice, so registration is
        // guarded; onDestroy unregisters so events stop reaching a destroyed activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initClicker()

        this.findViewById<PwdSetView>(R.id.psv_account)
                .setOnTextListener(object : PwdSetView.OnTextListener {
                    // Runs on each account text change. Empty text dims the next button to 0.6
                    // alpha and makes it unclickable. Non-empty text restores full alpha and calls
                    // toNext, which replaces any earlier click listener. The text is returned
                    // unchanged.
                    override fun showText(text: String): String {
                        if (TextUtils.isEmpty(text)) {
                            this@RegisterActivity.findViewById<SuperTextView>(R.id.btn_next).alpha = 0.6f
                            this@RegisterActivity.findViewById<SuperTextView>(R.id.btn_next).isClickable = false
                        } else {
                            this@RegisterActivity.findViewById<SuperTextView>(R.id.btn_next).alpha = 1f
                            this@RegisterActivity.findViewById<SuperTextView>(R.id.btn_next).isClickable = true
                            toNext()
                        }
                        return text
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initClicker() {
        // The geetest button appears only for verification type 2; for any other type it is GONE
        // and takes no layout space.
        this.findViewById<View>(R.id.btn_geetest).visibility = if (verificationType == 2) View.VISIBLE else View.GONE
        this.findViewById<ImageButton>(R.id.ib_back).setOnClickListener {
            finish()
        }

        // Finishes registration before opening login, so the two screens do not stack.
        this.findViewById<TextView>(R.id.btn_login).setOnClickListener {
            finish()
            LoginActivity.enter2(context)
        }
        // Email registration opens on top of this screen without finishing it.
        this.findViewById<Button>(R.id.btn_other_register).setOnClickListener {
            RegisterByEmailActivity.enter2(context)
        }
    }

    private fun toNext() {
        // The handler reads the account field when the button is clicked, so the trimmed text sent
        // is whatever the field holds then.
        this.findViewById<SuperTextView>(R.id.btn_next).setOnClickListener {
            // Sliding-block verification (type 2) needs the geetest challenge, validate and seccode
            if (this@RegisterActivity.verificationType == 2) {
                if (this@RegisterActivity.gee3test.isEmpty()) {
                    ToastUtils.showToast(getString(R.string.toast_no_sliding_block))
                    return@setOnClickListener
                }
                reg4Step1(
                    this@RegisterActivity.areaCode,
                    this@RegisterActivity.findViewById<PwdSetView>(R.id.psv_account).text.trim().toString(),
                    this@RegisterActivity.verificationType,
                    this@RegisterActivity.gee3test[0],
                    this@RegisterActivity.gee3test[1],
                    this@RegisterActivity.gee3test[2]
                )
            } else {
                // The non-geetest path relies on reg4Step1's defaults, so the three geetest fields
                // are sent as empty strings.
                reg4Step1(
                    this@RegisterActivity.areaCode,
                    this@RegisterActivity.findViewById<PwdSetView>(R.id.psv_account).text.trim().toString(),
                    this@RegisterActivity.verificationType
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        areaCode = area.dialingCode
        this.findViewById<PwdSetView>(R.id.psv_account).chooseAreaView?.text = area.dialingCode
        Log.d(TAG, "==========area:====" + area.toString())
    }

    /**
     * Sends the first registration step for a phone number; the null third argument is the email
     * slot that RegisterByEmailActivity fills instead. The request runs on the IO scheduler and
     * its callbacks on the main thread, so they can update the dialog and show toasts.
     */
    private fun reg4Step1(
        countryCode: String,
        mobile: String,
        verificationType: Int = 0,
        geetestChallenge: String = "",
        geetestValidate: String = "",
        geetestSeccode: String = ""
    ) {
        // The progress dialog is shown before the call, and both callbacks dismiss it.
        showProgressDialog(getString(R.string.loading))
        HttpClient.instance.reg4Step1(
            countryCode,
            mobile,
            null,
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
                    // The verify-code screen receives the same mobile and country code, and the
                    // mobile is stored as the login account; this screen stays open underneath.
                    VerifyCodeActivity.enter2(context, mobile, countryCode)
                    LoginManager.getInstance().loginInfo.apply {
                        account = mobile
                        LoginManager.getInstance().saveLoginInfo(this)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    // The base error handling runs first, then the dialog closes and the server
                    // message is toasted.
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })

    }
}
