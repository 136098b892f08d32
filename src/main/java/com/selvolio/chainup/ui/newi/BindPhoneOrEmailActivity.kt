/*
 * Binds either an email address or a mobile number to the logged-in user, with the mode chosen by
 * an integer intent extra. onCreate reads that extra and the cached user data, then sets up the
 * shared layout for one mode. Each setup keeps the typed account and codes in local variables,
 * checks them when confirm is tapped, and sends them through HttpClient on an RxJava chain. On
 * success the cached user data is changed, saved via LoginManager, and the screen closes. Area
 * choices arrive as EventBus CountryInfo events, which update areaCode and the SMS code view; this
 * needs the registration done in onCreate.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button

import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.main1.ComSelectAreaView
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindPhoneOrEmailActivity : NewBaseActivity() {
    lateinit var userInfoData: UserInfoData
    /**
     * Stays -1 when the intent has no TYPE_BIND extra. initView then hits its else branch and
     * leaves the layout unconfigured.
     */
    var type = -1
    /**
     * Default dialing code, used until an area event replaces it in onEvent4Area. It seeds the SMS
     * code view and is sent by bindMobile.
     */
    var areaCode: String = "86"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone_or_email2)
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        context = this
        type = intent.getIntExtra(TYPE_BIND, -1)
        // With no cached user, onCreate returns before initView, so userInfoData is never set.
        // Both UI setup methods read it, so they must only run after this assignment.
        LoginManager.getInstance().getUserInfoData()?.let {
            userInfoData = it
        } ?: return
        initView(type)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only CODE_BIND_MOBILE (0) and CODE_BIND_EMAIL (2) configure the screen. Any other value
     * keeps the layout defaults and attaches no confirm listener.
     */
    fun initView(type: Int) {
        when (type) {
            CODE_BIND_MOBILE -> bindMobile4UI()
            CODE_BIND_EMAIL -> bindEmail4UI()
            else -> return
        }

    }

    /**
     * 绑定邮箱界面
     */
    private fun bindEmail4UI() {
        Log.d(TAG, "=====bindEmail========")
        // Only email mode sets a plain-text input type here. Mobile mode keeps whatever the layout
        // defines.
        findViewById<ComItemView>(R.id.cv_account).apply {
            etInput.inputType = InputType.TYPE_CLASS_TEXT
        }
        findViewById<ComTitleView>(R.id.v_title).setTitle(getString(R.string.title_bind_email))
        findViewById<ComSelectAreaView>(R.id.cv_area).setVisibility(View.GONE)
        findViewById<ComItemView>(R.id.cv_account).setHintText(getString(R.string.toast_no_email))
        findViewById<ComItemView>(R.id.cv_account).setLeftIcon(R.mipmap.ic_email)
        // The Google code field is shown only when googleStatus is 1. The confirm handler checks
        // the same flag, so a hidden field is never required.
        if (userInfoData.getGoogleStatus() == 1) {
            findViewById<ComItemView>(R.id.cv_google_verify_code).visibility = View.VISIBLE
        } else {
            findViewById<ComItemView>(R.id.cv_google_verify_code).visibility = View.GONE
        }
        // The SMS code field appears only when isOpenMobileCheck is 1. Confirm then also requires
        // an SMS code.
        if (userInfoData.isOpenMobileCheck() == 1) {
            findViewById<ComGetCodeView>(R.id.cv_sms_code).visibility = View.VISIBLE
        } else {
            findViewById<ComGetCodeView>(R.id.cv_sms_code).visibility = View.GONE
        }
        // setNeedAccount(true) means this code view needs an address. The text watcher below
        // supplies it as the user types.
        findViewById<ComGetCodeView>(R.id.cv_email_code).setOtype(AppConstant.BIND_EMAIL_EMAIL)
        findViewById<ComGetCodeView>(R.id.cv_email_code).isPhone(false)
        findViewById<ComGetCodeView>(R.id.cv_email_code).setNeedAccount(true)
        // These locals are captured by the watcher and click closures and live as long as those
        // listeners. Codes whose checks are off stay "" and are sent as empty strings.
        var email = ""
        var emailCode = ""
        var smsCode = ""
        var googleCode = ""
        findViewById<ComItemView>(R.id.cv_account).getEtInput().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d(TAG, "======onTextChanged:======$s")
            }

            // Keeps email and the email code view in step after every edit, so a code request uses
            // the address currently typed.
            override fun afterTextChanged(s: Editable?) {
                email = s.toString()
                Log.d(TAG, "====em:++$email")
                findViewById<ComGetCodeView>(R.id.cv_email_code).setEmail(email)
            }
        })
        // With mobile check on, the SMS view gets otype 4, an empty phone and country, and
        // setNeedAccount(false). This means it never depends on a number typed on this screen.
        if (userInfoData.isOpenMobileCheck() == 1) {
            findViewById<ComGetCodeView>(R.id.cv_sms_code).isPhone(true)
            findViewById<ComGetCodeView>(R.id.cv_sms_code).setOtype(4)
            findViewById<ComGetCodeView>(R.id.cv_sms_code).setPhoneNumber("")
            findViewById<ComGetCodeView>(R.id.cv_sms_code).setCountry("")
            findViewById<ComGetCodeView>(R.id.cv_sms_code).setNeedAccount(false)
        }
        // Checks run in order: email, email code, SMS code when mobile check is 1, then Google
        // code when googleStatus is 1. The first empty value shows a snackbar and stops the click
        // without any request.
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (email.isEmpty()) {
                ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.toast_no_email), false)
                return@setOnClickListener
            }
            //邮箱验证码
            emailCode = findViewById<ComGetCodeView>(R.id.cv_email_code).code
            if (emailCode.isEmpty()) {
                ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.toast_no_email_code), false)
                return@setOnClickListener
            }
            if (userInfoData.isOpenMobileCheck() == 1) {
                smsCode = findViewById<ComGetCodeView>(R.id.cv_sms_code).code
                if (smsCode.isEmpty()) {
                    ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.toast_no_mobile_code), false)
                    return@setOnClickListener
                }
            }
            if (userInfoData.getGoogleStatus() == 1) {
                // The Google code is trimmed, so input of only spaces counts as empty and is
                // rejected.
                googleCode = findViewById<ComItemView>(R.id.cv_google_verify_code).getText()
                        .trim().toString()
                if (googleCode.isEmpty()) {
                    ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.toast_no_google_code), false)
                    return@setOnClickListener
                }
            }
            bindEmail(email, emailCode, smsCode, googleCode)
        }
    }

    /**
     * 绑定手机号
     */
    private fun bindMobile4UI() {
        var mobile = ""
        var smsCode = ""
        var googleCode = ""
        findViewById<ComTitleView>(R.id.v_title).setTitle(getString(R.string.title_bind_phone))
        findViewById<ComSelectAreaView>(R.id.cv_area).visibility = View.VISIBLE
        if (userInfoData.getGoogleStatus() == 1) {
            findViewById<ComItemView>(R.id.cv_google_verify_code).visibility = View.VISIBLE
        } else {
            findViewById<ComItemView>(R.id.cv_google_verify_code).visibility = View.GONE
        }
        // Mobile mode hides the email code field. Only the SMS code, plus the Google code when
        // enabled, is needed.
        findViewById<ComGetCodeView>(R.id.cv_email_code).visibility = View.GONE
        findViewById<ComItemView>(R.id.cv_account).setHintText(getString(R.string.toast_no_mobile))
        findViewById<ComItemView>(R.id.cv_account).setLeftIcon(R.mipmap.ic_phone)
        findViewById<ComGetCodeView>(R.id.cv_sms_code).isPhone(true)
        findViewById<ComGetCodeView>(R.id.cv_sms_code).setOtype(2)
        // Uses areaCode as it is at setup time. Later area picks reach this view through
        // onEvent4Area.
        findViewById<ComGetCodeView>(R.id.cv_sms_code).setCountry(areaCode)
        findViewById<ComGetCodeView>(R.id.cv_sms_code).setNeedAccount(true)
        findViewById<ComItemView>(R.id.cv_account).getEtInput().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d(TAG, "======onTextChanged:======$s")
            }

            override fun afterTextChanged(s: Editable?) {
                mobile = s.toString()
                Log.d(TAG, "====mobile:++$mobile")
                findViewById<ComGetCodeView>(R.id.cv_sms_code).setPhoneNumber(mobile)
            }
        })
        // Runs once during setup, before any typing, so it always logs an empty mobile.
        Log.d(TAG, "======mobile:======$mobile")
        // The SMS code is read first, but the mobile number is checked first. An empty number
        // therefore reports the missing number before the missing code.
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            //手机验证码
            smsCode = findViewById<ComGetCodeView>(R.id.cv_sms_code).code
            if (mobile.isEmpty()) {
                ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.toast_no_mobile), false)
                return@setOnClickListener
            }
            if (smsCode.isEmpty()) {
                ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.toast_no_mobile_code), false)
                return@setOnClickListener
            }
            if (userInfoData.getGoogleStatus() == 1) {
                googleCode = findViewById<ComItemView>(R.id.cv_google_verify_code).getText().trim()
                        .toString()
                if (googleCode.isEmpty()) {
                    ViewUtils.showSnackBar(
                            findViewById(R.id.v_container),
                            getString(R.string.toast_no_google_code),
                            false
                    )
                    return@setOnClickListener
                }
            }
            // areaCode is read at click time, so the most recent area from onEvent4Area is the one
            // sent.
            bindMobile(areaCode, mobile, smsCode, googleCode)
        }
    }

    /**
     * 绑定邮箱
     */
    private fun bindEmail(email: String, emailCode: String, smsCode: String, googleCode: String) {
        // The request runs on the io scheduler and the callbacks run on the main thread. This is
        // why they can show snackbars and call finish.
        HttpClient.instance.bindEmail(email, emailCode, smsCode, googleCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.toast_bind_email_suc), true)
                        // Writes the new email into the cached user object and saves it, so later
                        // readers of LoginManager see the bound address without refetching.
                        LoginManager.getInstance(context).getUserInfoData().let {
                            it.setEmail(email)
                            LoginManager.getInstance().saveUserData(it)
                        }
                        finish()
                    }

                    // The base handler runs first, then the server message is shown. The activity
                    // stays open so the user can correct the input and retry.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ViewUtils.showSnackBar(findViewById(R.id.v_container), msg, true)
                    }
                })
    }

    /**
     * 绑定手机
     */
    private fun bindMobile(country: String, mobile: String, smsCode: String, googleCode: String) {
        HttpClient.instance.bindMobile(country, mobile, smsCode, googleCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.toast_bind_mobile_suc), true)
                        LoginManager.getInstance(context).getUserInfoData().let {
                            // Marks mobile check as on, along with storing the number. A later
                            // email binding will then show and require the SMS code field.
                            it.setOpenMobileCheck(1)
                            it.setMobileNumber(mobile)
                            LoginManager.getInstance().saveUserData(it)
                        }

                        finish()
                    }

                    // As with email, the error leaves the screen open. The message is both logged
                    // and shown.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        Log.d(TAG, "===bindMobile:=err=$msg")
                        ViewUtils.showSnackBar(findViewById(R.id.v_container), msg, true)
                    }
                })
    }

    companion object {
        const val CODE_BIND_MOBILE = 0

        const val CODE_BIND_EMAIL = 2
        //绑定类型
        const val TYPE_BIND = "bind_type"

        /**
         * Starts the activity with the mode in TYPE_BIND. Callers should pass CODE_BIND_MOBILE or
         * CODE_BIND_EMAIL, since other values give an unconfigured screen.
         */
        fun enter2(context: Context, type: Int) {
            val intent = Intent(context, BindPhoneOrEmailActivity::class.java).apply {
                putExtra(TYPE_BIND, type)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN, so views can be changed directly.
     * It updates areaCode, pushes it to the SMS view, and relabels the area selector.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        areaCode = area.dialingCode
        findViewById<ComGetCodeView>(R.id.cv_sms_code).apply {
            this?.setCountry(areaCode)
        }
        Log.d(TAG, "==========area:====$area")
        val lang = Locale.getDefault().language
        // The label uses the Chinese name only when the default locale language is exactly "zh";
        // every other language uses the English name. For example, dialingCode "44" on an English
        // locale gives the enName followed by " 44".
        if (lang.contentEquals("zh")) {
            findViewById<ComSelectAreaView>(R.id.cv_area).setAreaText("${area.cnName} ${area.dialingCode}")
        } else {
            findViewById<ComSelectAreaView>(R.id.cv_area).setAreaText("${area.enName} ${area.dialingCode}")
        }
    }
}
