/*
 * Runs the account-and-password sign-in screen and the second-factor dialog that follows it.
 * Typing into both fields arms the login button. A tap sends the credentials, plus slider-captcha
 * values when verificationType is 2. A successful reply stores the token and account locally and
 * opens a bottom dialog that asks for a Google, SMS or email code. Confirming that code calls
 * confirmLogin, which marks the session verified, fetches the user profile and then either closes
 * the screen or routes to gesture or fingerprint setup. checkType, token, code and isLogined pass
 * state between these steps, and the SMS and email countdowns are held in countDownDisposables
 * until onDestroy clears them.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.google.gson.JsonObject
import com.timmy.tdialog.TDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.wedegit.ClearEditText

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

import java.util.concurrent.TimeUnit

/**
 * Steps run in the order toLogin → login → showSafetyDialog → confirmLogin → getUserInfo. Each
 * network call subscribes on the io scheduler and handles its result on the main thread, where the
 * views are touched.
 */
class LoginActivity : NewBaseActivity() {
    lateinit var fingerprintManager: FingerprintManagerCompat
    /**
     * Set to true only in confirmLogin's success path. The dialog's dismiss listener reads it, so
     * a dialog closed before verification succeeds drops LoginManager's token.
     */
    var isLogined = false//是否通过安全验证 为false时dismiss将本地token清除
    var isclickGoogleBtn = false//是否点击了更改验证方式
    /**
     * Length of the resend countdown in one-second ticks. onNext compares the tick index against
     * it to end the countdown.
     */
    var countTotalTime = 90
    /**
     * Read once when the activity is constructed. Only the value 2 changes behaviour here: it
     * routes the login tap through the captcha branch, which needs gee3test.
     */
    var verificationType =
        PublicInfoManager.getInstance().verifyType//为2时使用gee3test滑块验证

    /**
     * Expected to hold challenge, validate and seccode at indexes 0, 1 and 2. The captcha branch
     * reads all three, so a non-empty list with fewer than three entries throws there.
     */
    var gee3test = arrayListOf<String>()
    /**
     * Latest texts reported by the two input views. Each listener checks the other field's copy to
     * decide whether the login button is enabled.
     */
    var text_account = ""
    var text_pwd = ""
    /**
     * Also sent as a string to confirmLogin. It is chosen from the account text: an account
     * containing '@' uses 3 and any other uses 2. The dialog's switch button toggles it to 1 and
     * back.
     */
    var checkType = 2 //1：Google validate 2：短信驗證碼 3：email
    /**
     * Taken from the login response. It is sent with the code requests and written back into
     * LoginManager after confirmation.
     */
    var token = ""
    /**
     * Trimmed text of the dialog's code field. It is updated on every keystroke and passed to
     * confirmLogin.
     */
    var code = ""
    /**
     * True while a resend countdown runs. The code field's watcher uses it to keep the send button
     * unclickable.
     */
    private var sendCodeCounting = false
    /**
     * Holds the countdown subscriptions so onDestroy can stop ticks that would otherwise keep
     * updating a view after the activity is gone.
     */
    private val countDownDisposables = CompositeDisposable()

    override fun onDestroy() {
        // Clearing before super stops pending interval ticks from touching this activity's views.
        countDownDisposables.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        var loginInfo = LoginManager.getInstance().loginInfo

        // Refilled on every resume, so coming back from registration or password recovery shows
        // the saved account again. Nothing is written when no account is saved.
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.account)) {
            // The account view exposes its inner edit text under the et_pwd id. The cursor is then
            // placed after the last character.
            psv_account.findViewById<ClearEditText>(R.id.et_pwd).setText(loginInfo.account)
            psv_account.findViewById<ClearEditText>(R.id.et_pwd).setSelection(loginInfo.account.length)
        }
    }

    companion object {
        /**
         * Starts this screen with an intent that carries no extras.
         */
        fun enter2(context: Context) {
            var intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        context = this
        // Must be set here because fingerprintManager is lateinit and getUserInfo reads it after
        // confirmation. Reading it before this assignment would throw.
        fingerprintManager = FingerprintManagerCompat.from(context)
        when (verificationType) {
            0 -> {
            }
            1 -> {

            }
            2 -> {

            }
            3 -> {

            }
        }
        initClicker()

    }


    /**
     * Wires the two input views and the navigation buttons. The login button gets its listener
     * only later, from toLogin.
     */
    private fun initClicker() {
        psv_account.setOnTextListener(object : PwdSetView.OnTextListener {
            override fun showText(text: String): String {

                text_account = text
                // For example, with a password already typed, entering 'a' in the account arms the
                // button. Clearing the account back to empty dims it to 0.6 alpha and makes it
                // unclickable.
                if (!TextUtils.isEmpty(text_pwd) && !TextUtils.isEmpty(text)) {
                    btn_login.alpha = 1f
                    btn_login.isClickable = true
                    // Called on each qualifying keystroke. Every call replaces the previous click
                    // listener, so only one login handler is attached at a time.
                    toLogin()
                } else {
                    btn_login.alpha = 0.6f
                    btn_login.isClickable = false
                }
                return text
            }
        })

        psv_pwd.setOnTextListener(object : PwdSetView.OnTextListener {
            override fun showText(text: String): String {
                text_pwd = text
                // Mirror of the account listener with the roles of the two fields swapped.
                if (!TextUtils.isEmpty(text_account) && !TextUtils.isEmpty(text)) {
                    btn_login.alpha = 1f
                    btn_login.isClickable = true
                    toLogin()
                } else {
                    btn_login.alpha = 0.6f
                    btn_login.isClickable = false
                }
                return text
            }
        })

        ib_back.setOnClickListener {
            finish()
        }
        //忘记密码
        btn_forget_pwd.setOnClickListener {
            FindPwdActivity.enter2(this)
        }
        //去注册
        btn_register.setOnClickListener {
            RegisterActivity.enter2(context)
        }

    }

    /**
     * Attaches the login tap handler. Android's setOnClickListener also marks the button
     * clickable, which matches the enabled state set just before each call.
     */
    private fun toLogin() {

        btn_login.setOnClickListener {
            when (verificationType) {
                2 -> {//geetest3
                    // An empty list means the slider has produced no values, so the tap only shows
                    // a toast and sends nothing.
                    if (gee3test.isEmpty()) {
                        ToastUtils.showToast(getString(R.string.toast_no_sliding_block))
                    } else {

                        login(
                            psv_account.text,
                            psv_pwd.text,
                            gee3test.get(0),
                            gee3test.get(1),
                            gee3test.get(2)
                        )

                    }
                }
                else -> {
                    // Fixes the code channel before the request is sent. For example, 'a@b' gives
                    // 3 (email) and '12345' gives 2 (SMS).
                    checkType = if (psv_account.text.contains("@")) 3 else 2
                    login(psv_account.text, psv_pwd.text)
                }
            }
        }
    }

    //登录
    private fun login(
        mobile: String,
        password: String,
        geetestChallenge: String = "",
        geetestValidate: String = "",
        geetestSeccode: String = "",
    ) {
        // Both callbacks close this progress dialog. The three captcha arguments default to empty
        // strings, which is what the non-captcha branch sends.
        var string = getString(R.string.logging)
        showProgressDialog(string)
        HttpClient.instance.login(
            mobile,
            password,
            geetestChallenge,
            geetestValidate,
            geetestSeccode
        )
            .subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(t: JsonObject?) {
                    cancelProgressDialog()
                    // Throws if the body is null or has no token field. The token is kept in the
                    // field for the later send-code and confirm requests.
                    token = t!!.get("token").asString

                    var loginInfo = LoginManager.getInstance().loginInfo
                    //if account change,clear gesture and fingerprint
                    if (mobile != loginInfo.account) {
                        LoginManager.getInstance().saveGesturePass(null)
                        LoginManager.getInstance().saveUserData(null)
                        LoginManager.getInstance().saveFingerprint(0)
                    }
                    // Password and account are saved before the second factor, so the gesture or
                    // fingerprint flow in getUserInfo can later read loginPwd.
                    LoginManager.getInstance().saveLoginPwd(password)
                    loginInfo.account = mobile
                    loginInfo.loginPwd = password
                    LoginManager.getInstance().saveLoginInfo(loginInfo)

                    // The token goes to both the HTTP client and LoginManager, so the following
                    // send-code and confirm requests carry it.
                    HttpClient.instance.token = token
                    LoginManager.getInstance().token = token
                    Log.d(TAG, "=====是否登录：======" + LoginManager.getInstance().isLogined)
                    Log.d("=== mobile login====", "登录成功")
                    var needCount = t!!.get("type").asInt
                    var googleAuth = t!!.get("googleAuth").asString
                    // A googleAuth value of "0" hides the switch-method button, which leaves only
                    // the SMS or email code.
                    showSafetyDialog(googleAuth)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    // On failure no token is stored and the dialog never opens.
                    ToastUtils.showToast(msg)
                    Log.d(TAG, "====code:=" + code + "msg:" + msg)

                }
            })
    }

    /**
     * 登录后弹出安全验证弹窗
     */
    private fun showSafetyDialog(googleAuth: String = "0") {
        // Builds a new bottom dialog after each successful login. Its bind step sets the starting
        // mode from checkType, its watcher gates the confirm button, and its click handler toggles
        // modes, sends codes or confirms.
        TDialog.Builder(supportFragmentManager)
            .setLayoutRes(R.layout.dialog_bottom_safety_verify)
            .setScreenWidthAspect(this, 1.0f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.8f)
            .setCancelableOutside(true)
            .setOnBindViewListener { viewHolder ->
                viewHolder?.setText(R.id.tv_account, psv_account.text)
                viewHolder?.getView<TextView>(R.id.btn_choose_verify)?.visibility =
                    if (googleAuth == "0") View.GONE else View.VISIBLE
                // checkType is 1 here only if an earlier dialog left Google selected. In that case
                // the send button is hidden and the hint asks for a Google code, while checkType
                // is reset to 3 or 2 from the account text and the switch button is labelled to
                // match.
                if (checkType == 1) {
                    viewHolder?.getView<TextView>(R.id.btn_send_code)?.visibility = View.GONE
                    viewHolder?.getView<TextView>(R.id.et_input_code)?.hint =
                        getString(R.string.toast_no_google_code)
                    if (!TextUtils.isEmpty(psv_account.text) && psv_account.text.contains("@")) {
                        viewHolder?.setText(
                            R.id.btn_choose_verify,
                            getString(R.string.choose_email_verify)
                        )
                        checkType = 3
                    } else {
                        viewHolder?.setText(
                            R.id.btn_choose_verify,
                            getString(R.string.choose_mobile_verify)
                        )
                        checkType = 2
                    }
                } else {
                    // Default path: SMS or email is chosen by the '@' test, the send button is
                    // shown, and the switch button offers Google.
                    if (!TextUtils.isEmpty(psv_account.text) && psv_account.text.contains("@")) {
                        checkType = 3
                    } else {
                        checkType = 2

                    }
                    viewHolder?.getView<TextView>(R.id.btn_send_code)?.visibility = View.VISIBLE
                    viewHolder?.setText(
                        R.id.btn_choose_verify,
                        getString(R.string.choose_google_verify)
                    )
                }
                viewHolder?.getView<ClearEditText>(R.id.et_input_code)
                    ?.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int,
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int,
                        ) {
                            // Re-applied on each keystroke so that a running countdown keeps the
                            // send button disabled.
                            viewHolder?.getView<TextView>(R.id.btn_send_code)?.isClickable =
                                !sendCodeCounting
                            code = s.toString().trim()
                            // Input made only of spaces trims to empty, so the confirm button
                            // stays dimmed and unclickable.
                            if (TextUtils.isEmpty(code)) {
                                viewHolder?.getView<TextView>(R.id.btn_confirm)?.isClickable = false
                                viewHolder?.getView<TextView>(R.id.btn_confirm)?.alpha = 0.6f
                            } else {
                                viewHolder?.getView<TextView>(R.id.btn_confirm)?.isClickable = true
                                viewHolder?.getView<TextView>(R.id.btn_confirm)?.alpha = 1f
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    })

            }
            .setOnDismissListener { dialog ->
                if (!isLogined) LoginManager.getInstance().clearToken()

            }
            .addOnClickListener(
                R.id.btn_choose_verify,
                R.id.btn_confirm,
                R.id.btn_send_code
            )
            .setOnViewClickListener { viewHolder, view, tDialog ->
                when (view.id) {
                    R.id.btn_choose_verify -> {
                        isclickGoogleBtn = true
                        // Accounts without '@' toggle between 2 (SMS) and 1 (Google), and accounts
                        // with '@' toggle between 3 (email) and 1. The button names the mode a tap
                        // switches to, and the send button shows only for SMS or email. For
                        // example, a phone account at 2 moves to 1 with the button reading the
                        // mobile option, and a second tap returns it to 2.
                        if (!psv_account.text.contains("@")) {
                            when (checkType) {
                                2 -> {// mobile
                                    checkType = 1
                                    viewHolder?.getView<TextView>(R.id.btn_choose_verify)?.text =
                                        getString(R.string.choose_mobile_verify)
                                    viewHolder?.getView<TextView>(R.id.btn_send_code)?.visibility =
                                        View.GONE
                                    viewHolder?.getView<TextView>(R.id.et_input_code)?.hint =
                                        getString(R.string.toast_no_google_code)

                                }
                                else -> {
                                    checkType = 2
                                    viewHolder?.getView<TextView>(R.id.btn_choose_verify)?.text =
                                        getString(R.string.choose_google_verify)
                                    viewHolder?.getView<TextView>(R.id.btn_send_code)?.visibility =
                                        View.VISIBLE
                                    viewHolder?.getView<TextView>(R.id.et_input_code)?.hint =
                                        getString(R.string.toast_no_mobile_code)

                                }
                            }
                        } else {
                            when (checkType) {
                                3 -> {
                                    checkType = 1
                                    viewHolder?.getView<TextView>(R.id.btn_choose_verify)?.text =
                                        getString(R.string.choose_email_verify)
                                    viewHolder?.getView<TextView>(R.id.btn_send_code)?.visibility =
                                        View.GONE
                                    viewHolder?.getView<TextView>(R.id.et_input_code)?.hint =
                                        getString(R.string.toast_no_google_code)

                                }
                                else -> {
                                    checkType = 3
                                    viewHolder?.getView<TextView>(R.id.btn_choose_verify)?.text =
                                        getString(R.string.choose_google_verify)
                                    viewHolder?.getView<TextView>(R.id.btn_send_code)?.visibility =
                                        View.VISIBLE
                                    viewHolder?.getView<TextView>(R.id.et_input_code)?.hint =
                                        getString(R.string.toast_no_email_code)
                                }
                            }
                        }
                    }
                    R.id.btn_confirm -> {
                        // Dismissing runs the dismiss listener first, while isLogined is still
                        // false, so LoginManager's token is cleared at this point. confirmLogin's
                        // success path writes it back.
                        tDialog.dismiss()
                        confirmLogin(code, checkType.toString())
                    }
                    R.id.btn_send_code -> {
                        // The channel is picked by the same '@' test that sets checkType.
                        if (psv_account.text.contains("@")) {
                            sendEmailVerifyCode(view as TextView)
                        } else {
                            sendMobileVerifyCode(view as TextView)

                        }
                    }
                }

            }
            .setGravity(Gravity.BOTTOM)
            .create()
            .show()
    }

    /**
     * 发短信验证码
     */
    private fun sendMobileVerifyCode(view: TextView) {
        // Disabled at once, before the request, so repeated taps cannot send a second code while
        // one is pending.
        view.isClickable = false
        sendCodeCounting = true

        HttpClient.instance.sendMobileCode(operationType = AppConstant.MOBILE_LOGIN, token = token)
            .subscribeOn(Schedulers.io()).flatMap {
                Log.d("-----------", it.toString())
                if (it.isSuccess()) {
                    Observable.interval(1, TimeUnit.SECONDS)
                } else {
                    ToastUtils.toastOnUIThread(it.getMsg())
                    null
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                // Kept so that onNext can stop its own ticker when the countdown ends.
                var disposable: Disposable? = null
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                    // Registered in the composite so onDestroy can dispose it.
                    countDownDisposables.add(d)
                }

                override fun onNext(t: Long) {
                    // For example, tick 0 arrives after one second and shows "90s", and tick 89
                    // shows "1s". Tick 90 restores the label, re-enables the button and disposes
                    // the ticker, about 91 seconds after the request.
                    view.text = "${countTotalTime - t.toInt()}s"
                    view.setTextColor(ContextCompat.getColor(context, R.color.c_637498))
                    if (t.toInt() == countTotalTime) {
                        view.text = getString(R.string.get_code)
                        view.isClickable = true
                        sendCodeCounting = false
                        view.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.main_color
                            )
                        )
                        disposable?.dispose()
                    }
                }

                // A failed request or stream skips the countdown and lets the user tap again at
                // once.
                override fun onError(e: Throwable) {
                    view.isClickable = true
                    sendCodeCounting = false
                }

            })
    }

    /**
     * 发邮箱验证码
     */
    private fun sendEmailVerifyCode(view: TextView) {
        // Same flow as the SMS sender, but against the email code endpoint with the EMAIL_LOGIN
        // operation type. The countdown and error handling are identical.
        view.isClickable = false
        sendCodeCounting = true

        HttpClient.instance.sendEmailCode(operationType = AppConstant.EMAIL_LOGIN, token = token)
            .subscribeOn(Schedulers.io()).flatMap {
                Log.d("-----------", it.toString())
                if (it.isSuccess()) {
                    Observable.interval(1, TimeUnit.SECONDS)
                } else {
                    ToastUtils.toastOnUIThread(it.getMsg())
                    null
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                var disposable: Disposable? = null
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                    countDownDisposables.add(d)
                }

                override fun onNext(t: Long) {
                    view.text = "${countTotalTime - t.toInt()}s"
                    view.setTextColor(ContextCompat.getColor(context, R.color.c_637498))
                    if (t.toInt() == countTotalTime) {
                        view.text = getString(R.string.get_code)
                        view.isClickable = true
                        sendCodeCounting = false
                        view.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.main_color
                            )
                        )
                        disposable?.dispose()
                    }
                }

                override fun onError(e: Throwable) {
                    view.isClickable = true
                    sendCodeCounting = false
                }

            })
    }


    /**
     * 登入验证
     */
    private fun confirmLogin(authCode: String, checkType: String) {
        // Receives the trimmed code and checkType in string form, for example "2" for SMS.
        Log.d(TAG, "=====confirmLogin()======")
        var string = getString(R.string.loading)
        showProgressDialog(string)

        HttpClient.instance.confirmLogin(authCode, checkType).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : NetObserver<Any>() {
            override fun onHandleSuccess(t: Any?) {

                cancelProgressDialog()
                // Marks verification as done and restores the token that the dismiss listener
                // cleared when the confirm tap closed the dialog.
                isLogined = true
                LoginManager.getInstance().token = token
                // The profile fetch decides where the user goes next. The success toast is shown
                // whatever that outcome is.
                getUserInfo()

                ToastUtils.showCusToast(
                    context,
                    getString(R.string.login_tip_loginsuccess),
                    R.mipmap.ic_login_suc
                )
            }

            override fun onHandleError(code: Int, msg: String?) {
                super.onHandleError(code, msg)
                Log.d(TAG, "===err:==" + msg)
                cancelProgressDialog()
                // The dialog is already gone at this point, so a new code dialog only appears
                // after another successful login.
                ToastUtils.showToast(msg)
            }

        })
    }


    /**
     * 手势和指纹登录
     */
    private fun enter2GUdeGesture(
        type: Int,
        pwd: String,
        handPwd: String = "",
    ) {
        // Passes the mode, the saved login password and any gesture password to
        // GuideGesturePwdActivity.newIntent, then closes this screen. Callers pass 2 when
        // fingerprints are enrolled but not switched on, and 1 otherwise.
        GuideGesturePwdActivity.newIntent(this, type, pwd, handPwd)
        finish()
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // Runs after confirmation and saves the profile before choosing the next screen.
        HttpClient.instance.getUserInfo().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                NetObserver<UserInfoData>() {
                override fun onHandleSuccess(userInfoData: UserInfoData?) {
                    userInfoData?.apply {
                        Log.d(TAG, "=====userInfo:=====" + userInfoData.toString())
                        LoginManager.getInstance().saveUserData(this)
                        // For example, if the server has a gesture password and none is stored
                        // locally, it is stored and the screen closes with no setup step. In every
                        // other case the fingerprint checks below decide.
                        if (!TextUtils.isEmpty(userInfoData.gesturePwd) && TextUtils.isEmpty(
                                LoginManager.getInstance().gesturePass
                            )
                        ) {
                            LoginManager.getInstance()
                                .saveGesturePass(userInfoData.gesturePwd)
                            finish()
                        } else {

                            when {
                                // With hardware and enrolled fingerprints, a stored flag of 1 just
                                // closes the screen and any other value opens the guide with type
                                // 2. Hardware with no enrolled prints, or no hardware at all (the
                                // true branch), opens the guide with type 1 and the server's
                                // gesture password.
                                fingerprintManager.isHardwareDetected -> {
                                    if (fingerprintManager.hasEnrolledFingerprints()) {
                                        //用户已经设置指纹
                                        if (LoginManager.getInstance().fingerprint == 1) {//用户已开启
                                            finish()
                                        } else {
                                            enter2GUdeGesture(
                                                2,
                                                LoginManager.getInstance().loginPwd
                                            )
                                        }
                                    } else {
                                        enter2GUdeGesture(
                                            1,
                                            LoginManager.getInstance().loginPwd,
                                            userInfoData.gesturePwd
                                        )
                                    }
                                }
                                true -> {
                                    enter2GUdeGesture(
                                        1,
                                        LoginManager.getInstance().loginPwd,
                                        userInfoData.gesturePwd
                                    )
                                }
                            }

                        }
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // Errors are only logged, so the screen stays open after the success toast.
                    Log.d(TAG, "=====userInfo:=====" + msg)

                }

            })
    }

}
