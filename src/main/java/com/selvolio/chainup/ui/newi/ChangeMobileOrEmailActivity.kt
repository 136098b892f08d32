package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.main1.ComSelectAreaView
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen for rebinding the logged-in user's phone number or email. changeType decides which form
 * initViews builds. The confirm button checks each code field in turn, then calls changeMobile or
 * changeEmail, and both of those close the screen after a successful save.
 */
class ChangeMobileOrEmailActivity : NewBaseActivity() {

    companion object {

        /**
         * Intent extra key that start2change writes and onCreate reads. Its value is CHANGE_MOBILE
         * or CHANGE_EMAIL.
         */
        const val TYPE = "type"
        /**
         * 修改手机号
         */
        const val CHANGE_MOBILE = 0
        /**
         * 修改邮箱
         */
        const val CHANGE_EMAIL = 1

        /**
         * Opens this screen in the given mode. A type other than the two constants matches no
         * branch of initViews' when. The Google field visibility and the button text are still
         * set, but no click listener is attached.
         */
        fun start2change(context: Context, type: Int) {
            val intent = Intent(context, ChangeMobileOrEmailActivity::class.java)
            intent.putExtra(TYPE, type)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate from LoginManager before initViews runs. initViews and both click
     * handlers read googleStatus, isOpenMobileCheck and the current account from it.
     */
    lateinit var userInfoData: UserInfoData

    /**
     * Defaults to CHANGE_MOBILE, which is also the fallback in onCreate when the intent has no
     * TYPE extra.
     */
    var changeType = CHANGE_MOBILE
    /**
     * Dialing code sent as the country for the new phone number. It starts at "86" and is replaced
     * by onEvent4Area each time a CountryInfo event arrives.
     */
    var areaCode = "86"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_change_mobile_or_email)

        // The isRegistered check keeps a second register call from running. Registration is what
        // lets onEvent4Area receive area picks.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setContext(this)

        changeType = intent.getIntExtra(TYPE, CHANGE_MOBILE)

        // When LoginManager has no user data, onCreate returns here and initViews never runs. The
        // layout stays as inflated, with no titles, hints or click listener.
        LoginManager.getInstance().getUserInfoData()?.let {
            userInfoData = it
        } ?: run {
            return
        }

        initViews()

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initViews() {

        // Only 0 and 1 are handled. Any other value leaves the Google code field at the visibility
        // it has in the layout.
        when (userInfoData.googleStatus) {
            0 -> {
                findViewById<ComItemView>(R.id.cv_google_verify_code).visibility = View.GONE
            }
            1 -> {
                findViewById<ComItemView>(R.id.cv_google_verify_code).visibility = View.VISIBLE
            }
        }

        findViewById<Button>(R.id.btn_next).text = getString(R.string.common_text_btnConfirm)

        when (changeType) {
            CHANGE_MOBILE -> {
                findViewById<ComTitleView>(R.id.v_title).setTitle(getString(R.string.title_rebind_phone))
                findViewById<TextView>(R.id.tv_original_account_title).text = getString(R.string.original_mobile)
                findViewById<TextView>(R.id.tv_original_account).text = userInfoData.mobileNumber
                findViewById<TextView>(R.id.tv_new_account_title).text = getString(R.string.new_mobile)
                findViewById<ComSelectAreaView>(R.id.cv_area).visibility = View.VISIBLE
                findViewById<ComItemView>(R.id.cv_new_account).setHintText(getString(R.string.toast_no_mobile))
                findViewById<ComItemView>(R.id.cv_new_account).setLeftIcon(R.mipmap.ic_phone)
                findViewById<ComItemView>(R.id.cv_new_account).getEtInput().inputType = InputType.TYPE_CLASS_PHONE

                // The original-code view is given an empty number and country with
                // setNeedAccount(false), so it works with no typed account. Otype 3 is also used
                // by the new-number code view below.
                findViewById<ComGetCodeView>(R.id.cv_original_code).setPhoneNumber("")
                findViewById<ComGetCodeView>(R.id.cv_original_code).setCountry("")
                findViewById<ComGetCodeView>(R.id.cv_original_code).setOtype(3)
                findViewById<ComGetCodeView>(R.id.cv_original_code).setNeedAccount(false)

                // Shared by the watcher and the click listener below. It holds the trimmed new
                // number, so typing "  138 " stores "138".
                var newMobile = ""
                findViewById<ComItemView>(R.id.cv_new_account).getEtInput().addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }
                    // Every edit pushes the trimmed number into the new-code view, so a code
                    // request always targets what is typed at that moment.
                    override fun afterTextChanged(s: Editable?) {
                        newMobile = s.toString().trim()
                        findViewById<ComGetCodeView>(R.id.cv_new_code).setPhoneNumber(newMobile)
                    }
                })

                // Sets the starting country, "86" unless an area was already picked. onEvent4Area
                // updates this same view later.
                findViewById<ComGetCodeView>(R.id.cv_new_code).setCountry(areaCode)
                findViewById<ComGetCodeView>(R.id.cv_new_code).setOtype(3)
                findViewById<ComGetCodeView>(R.id.cv_new_code).setNeedAccount(true)

                // Checks run in a fixed order and stop at the first blank one with a single
                // snackbar: original code, new number, new code, then the Google code only when
                // googleStatus is 1.
                findViewById<Button>(R.id.btn_next).setOnClickListener {

                    val originalSmsCode = findViewById<ComGetCodeView>(R.id.cv_original_code).getCode()
                    if (TextUtils.isEmpty(originalSmsCode)) {
                        ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.toast_no_mobile_code), false)
                        return@setOnClickListener
                    }

                    if (TextUtils.isEmpty(newMobile)) {
                        ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.toast_no_mobile), false)
                        return@setOnClickListener
                    }

                    val newSmsCode = findViewById<ComGetCodeView>(R.id.cv_new_code).getCode()
                    if (TextUtils.isEmpty(newSmsCode)) {
                        ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.toast_no_mobile_code), false)
                        return@setOnClickListener
                    }

                    // Any googleStatus other than 1 takes the else path, and changeMobile's
                    // googleCode then defaults to "".
                    if (userInfoData.googleStatus == 1) {
                        val googleCode = findViewById<ComItemView>(R.id.cv_google_verify_code).text.toString().trim()
                        if (TextUtils.isEmpty(googleCode)) {
                            ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.toast_no_google_code), false)
                            return@setOnClickListener
                        }

                        // areaCode is read when the button is pressed, not when the listener is
                        // set, so the area picked last is the one sent.
                        changeMobile(newSmsCode, originalSmsCode, areaCode, newMobile, googleCode)
                    } else {
                        changeMobile(newSmsCode, originalSmsCode, areaCode, newMobile)
                    }
                }
            }
            CHANGE_EMAIL -> {
                findViewById<ComTitleView>(R.id.v_title).setTitle(getString(R.string.title_rebind_email))
                findViewById<TextView>(R.id.tv_original_account_title).text = getString(R.string.original_email)
                findViewById<TextView>(R.id.tv_original_account).text = userInfoData.email

                // A value of 1 shows an extra phone code field with otype 4 and gives each code
                // view its own hint. A value of 0 hides that field. Other values leave it as laid
                // out.
                when (userInfoData.isOpenMobileCheck) {
                    0 -> {
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code).visibility = View.GONE
                        findViewById<ComGetCodeView>(R.id.cv_new_code).setHintText(getString(R.string.toast_no_mobile_verification_code))
                    }
                    1 -> {
                        findViewById<ComGetCodeView>(R.id.cv_new_code).setHintText(getString(R.string.toast_no_email_verification_code))
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code).setHintText(getString(R.string.toast_no_mobile_verification_code))

                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code).visibility = View.VISIBLE
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code).setPhoneNumber("")
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code).setCountry("")
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code).setOtype(4)
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code).setNeedAccount(false)
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code).isPhone(true)
                    }
                }

                findViewById<TextView>(R.id.tv_new_account_title).text = getString(R.string.new_email)
                findViewById<ComSelectAreaView>(R.id.cv_area).visibility = View.GONE
                findViewById<ComItemView>(R.id.cv_new_account).setHintText(getString(R.string.toast_no_email))
                findViewById<ComItemView>(R.id.cv_new_account).setLeftIcon(R.mipmap.ic_email)
                // The original-code view gets an empty email with setNeedAccount(false), and the
                // same otype as the new-email view.
                findViewById<ComGetCodeView>(R.id.cv_original_code).setEmail("")
                findViewById<ComGetCodeView>(R.id.cv_original_code).isPhone(false)
                findViewById<ComGetCodeView>(R.id.cv_original_code).setNeedAccount(false)
                findViewById<ComGetCodeView>(R.id.cv_original_code).setOtype(AppConstant.CHANGE_EMAIL)

                // Trimmed new email, shared by the watcher and the click listener below.
                var newEmail = ""
                findViewById<ComItemView>(R.id.cv_new_account).getEtInput().addTextChangedListener(object : TextWatcher {

                    // Keeps the new-code view's target email in step with the input on every edit
                    // and logs each value.
                    override fun afterTextChanged(s: Editable?) {
                        newEmail = s.toString().trim()
                        findViewById<ComGetCodeView>(R.id.cv_new_code).setEmail(newEmail)
                        Log.d(TAG, "=======newEmail==1==$newEmail")
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }
                })

                findViewById<ComGetCodeView>(R.id.cv_new_code).isPhone(false)
                // This runs after the isOpenMobileCheck branch, so this hint replaces whichever
                // hint that branch gave the new-code view.
                findViewById<ComGetCodeView>(R.id.cv_new_code).setHintText(getString(R.string.toast_no_email_code))
                findViewById<ComGetCodeView>(R.id.cv_new_code).setNeedAccount(true)
                findViewById<ComGetCodeView>(R.id.cv_new_code).setOtype(AppConstant.CHANGE_EMAIL)

                // Plain text input, in contrast to the phone input type the mobile branch uses.
                findViewById<ComItemView>(R.id.cv_new_account).getEtInput().inputType = InputType.TYPE_CLASS_TEXT

                // The same first-blank-stops order as the mobile form: original code, new email,
                // new email code. After those, which extra codes are needed depends on
                // googleStatus and isOpenMobileCheck together.
                findViewById<Button>(R.id.btn_next).setOnClickListener {

                    val originalCode = findViewById<ComGetCodeView>(R.id.cv_original_code).getCode()
                    if (TextUtils.isEmpty(originalCode)) {
                        ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.toast_no_email_code), false)
                        return@setOnClickListener
                    }

                    if (TextUtils.isEmpty(newEmail)) {
                        ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.toast_no_email), false)
                        return@setOnClickListener
                    }

                    val newEmailCode = findViewById<ComGetCodeView>(R.id.cv_new_code).getCode()
                    if (TextUtils.isEmpty(newEmailCode)) {
                        ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.toast_no_email_code), false)
                        return@setOnClickListener
                    }

                    when {
                        (userInfoData.googleStatus == 1) && (userInfoData.isOpenMobileCheck == 1) -> {
                            // Both flags are 1: the phone code is checked before the Google code,
                            // and both are sent.
                            val smsCode = findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code).getCode()
                            if (TextUtils.isEmpty(smsCode)) {
                                ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.toast_no_mobile_code), false)
                                return@setOnClickListener
                            }

                            val googleCode = findViewById<ComItemView>(R.id.cv_google_verify_code).text.toString().trim()
                            if (TextUtils.isEmpty(googleCode)) {
                                ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.toast_no_google_code), false)
                                return@setOnClickListener
                            }

                            changeEmail(originalCode, newEmail, newEmailCode, smsCode, googleCode)
                        }
                        (userInfoData.googleStatus == 0) && (userInfoData.isOpenMobileCheck == 1) -> {
                            // No Google check, but mobile check is on: only the phone code is
                            // needed, and googleCode defaults to "".
                            val smsCode = findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code).getCode()
                            if (TextUtils.isEmpty(smsCode)) {
                                ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.toast_no_mobile_code), false)
                                return@setOnClickListener
                            }

                            changeEmail(originalCode, newEmail, newEmailCode, smsCode)
                        }
                        (userInfoData.googleStatus == 1) && (userInfoData.isOpenMobileCheck == 0) -> {
                            // Google only. The named argument skips smsCode, so it stays "" while
                            // googleCode carries the input.
                            val googleCode = findViewById<ComItemView>(R.id.cv_google_verify_code).text.toString().trim()
                            if (TextUtils.isEmpty(googleCode)) {
                                ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.toast_no_google_code), false)
                                return@setOnClickListener
                            }

                            changeEmail(originalCode, newEmail, newEmailCode, googleCode = googleCode)
                        }
                        else -> {
                            // Any other pair, such as googleStatus 0 with isOpenMobileCheck 0,
                            // sends just the three email fields, with smsCode and googleCode both
                            // "".
                            changeEmail(originalCode, newEmail, newEmailCode)
                        }
                    }
                }
            }
        }
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread. On
     * success the stored user data and login account are updated before finish(). On error the
     * server message is shown in a snackbar and the screen stays open. newMobile and googleCode
     * default to "" when not passed.
     */
    fun changeMobile(newSmsCode: String, originalSmsCode: String, country: String, newMobile: String = "", googleCode: String = "") {
        HttpClient.instance.changeMobile(newSmsCode, originalSmsCode, country, newMobile, googleCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.common_tip_editSuccess), true)

                        // The stored user record keeps StringUtils.hideMoible of the number, while
                        // the login info below keeps the full newMobile as the account.
                        LoginManager.getInstance(context).userInfoData.let {
                            it.mobileNumber = StringUtils.hideMoible(newMobile)
                            LoginManager.getInstance().saveUserData(it)
                        }

                        // The login account becomes the new number so later logins use it. It is
                        // saved before finish() closes the screen.
                        LoginManager.getInstance().getLoginInfo().let {
                            it.account = newMobile
                            LoginManager.getInstance().saveLoginInfo(it)
                        }

                        finish()
                    }

                    // The base handler runs first, then the message is logged and shown. Nothing
                    // stored is changed on failure.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        Log.d(TAG, "===unbindMobileVerify:=err=$msg")
                        ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), msg, false)
                    }
                })
    }

    /**
     * Same flow as changeMobile for email. smsCode and googleCode default to "" when the caller
     * leaves them out, which the click handler relies on in three of its four cases.
     */
    fun changeEmail(oldEmailCode: String, newEmail: String, newEmailCode: String, smsCode: String = "", googleCode: String = "") {
        HttpClient.instance.changeEmail(oldEmailCode, newEmail, newEmailCode, smsCode, googleCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), getString(R.string.common_tip_editSuccess), true)

                        // Unlike the mobile path, the email is stored unchanged in both the user
                        // record and the login account.
                        LoginManager.getInstance(context).userInfoData.let {
                            it.email = newEmail
                            LoginManager.getInstance().saveUserData(it)
                        }

                        LoginManager.getInstance().getLoginInfo().let {
                            it.account = newEmail
                            LoginManager.getInstance().saveLoginInfo(it)
                        }

                        finish()
                    }

                    // Leaves the stored data as it was and only shows the server message, so the
                    // form keeps its input.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        Log.d(TAG, "===unbindMobileVerify:=err=$msg")
                        ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), msg, false)
                    }
                })
    }

    /**
     * Called by EventBus on the main thread for any posted CountryInfo while this activity is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        areaCode = area.dialingCode
        // The ?. skips setCountry when the lookup finds no view. When it is found, the new-code
        // view's country is updated as soon as the area changes.
        findViewById<ComGetCodeView>(R.id.cv_new_code)?.setCountry(areaCode)
        Log.d(TAG, "==========area:====$area")
        // Chinese locales show cnName and all others show enName, each followed by a space and the
        // dialing code; for example enName "China" with code "86" shows "China 86".
        if (Locale.getDefault().language.contentEquals("zh")) {
            findViewById<ComSelectAreaView>(R.id.cv_area).setAreaText(area.cnName + " " + area.dialingCode)
        } else {
            findViewById<ComSelectAreaView>(R.id.cv_area).setAreaText(area.enName + " " + area.dialingCode)
        }
    }
}
