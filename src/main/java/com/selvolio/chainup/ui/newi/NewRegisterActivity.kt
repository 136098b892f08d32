/*
 * Sign-up screen that registers a user by mobile number, dialing code, SMS code, password and
 * optional invite code. onCreate subscribes to EventBus, starts two background requests (terms
 * list and invite-code requirement) and then wires the view listeners, so clicks can run before
 * either request answers. A CountryInfo event updates areaCode, which feeds both the code view and
 * the register request. A valid register click calls registerByMobile, whose success path rewrites
 * the stored login data, calls LoginManager.checkLogin and finishes the screen.
 */
package com.selvolio.chainup.ui.newi

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View

import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.bean.TermsBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.activity.InnerBrowserActivity
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ViewUtils
import com.selvolio.chainup.wedegit.ClearEditText

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_new_register.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewRegisterActivity : NewBaseActivity() {
    /**
     * Dialing code in use until onEvent4Area replaces it; the code view receives it in
     * initClickListener and the register click sends it.
     */
    var areaCode = "86"
    /**
     * Starts empty, so the service-terms link does nothing until getComment receives a non-empty
     * list.
     */
    var termsBeans: List<TermsBean> = ArrayList()
    /**
     * Set from the server in getInviteCodeState; only the value 1 makes the register click demand
     * a non-blank invite code.
     */
    var isNeedInvitedCode = 0//0不需要，1需要
    /**
     * Read again in onCreate; the value 2 is the one case that shows btn_geetest.
     */
    var verificationType = PublicInfoManager.getInstance().verifyType
    /**
     * This same list object is handed to the code view through setGeetest.
     */
    var gee3test = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_register)
        Log.d(getTAG(), "${EventBus.getDefault().isRegistered(this)}")
        // The guard matters because EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        setContext(this)
        // Re-read here so the current setting decides the geetest button in initClickListener.
        verificationType = PublicInfoManager.getInstance().verifyType
        getComment()
        getInviteCodeState()
        initClickListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register in onCreate so no CountryInfo event reaches a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    fun initClickListener() {
        if (verificationType == 2) {
            btn_geetest.visibility = View.VISIBLE

        } else {
            btn_geetest.visibility = View.GONE

        }
        // A CompoundButton keeps a single checked-change listener, so the one set further down
        // replaces this one; both only show the same snackbar on uncheck.
        cb_terms.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                ViewUtils.showSnackBar(
                    v_container,
                    getString(R.string.accept_server_pro), false
                )
            }

        }
        tv_go2login.setOnClickListener {
            startActivity(Intent(this@NewRegisterActivity, NewLoginActivity::class.java))
            finish()
        }
        Log.d(getTAG(), "=====c:=${cv_phone.text}:ph:${areaCode}")
        // Later dialing-code changes reach the code view through onEvent4Area.
        cv_verification_code.setCountry(areaCode)
        cv_verification_code.setOtype(AppConstant.REGISTER_MOBILE)
        cv_verification_code.setNeedAccount(true)
        cv_verification_code.setGeetest(gee3test)

        // Every edit to the inner et_input copies the whole phone text into the code view, keeping
        // its number current for sending a code.
        cv_phone.findViewById<ClearEditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                cv_verification_code.setPhoneNumber(cv_phone.text)
            }
        })
        Log.d(getTAG(), "======text:==${cv_phone.text}")
        btn_register.setOnClickListener {
            // Checks run in this order and stop at the first failure with one snackbar: phone,
            // code, password, confirmation, password rule, match, terms, then invite code.
            if (TextUtils.isEmpty(cv_phone.text)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_mobile), false)
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(cv_verification_code.getCode())) {
                ViewUtils.showSnackBar(v_container, getString(R.string.login_tip_inputCode), false)
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(cv_pwd.text)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.register_tip_inputPassword), false)
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(cv_confirm_pwd.text)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_confirm_pass), false)
                return@setOnClickListener
            }

            if (!StringUtils.checkPass(cv_pwd.text)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.hint_new_pass), false)
                return@setOnClickListener
            }

            // Both fields are turned into strings first, so the comparison is on content.
            if (cv_pwd.text.toString() != cv_confirm_pwd.text.toString()) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_pass_inconsistent), false)
                return@setOnClickListener
            }

            if (!cb_terms.isChecked) {
                ViewUtils.showSnackBar(v_container, getString(R.string.accept_server_pro), false)
                return@setOnClickListener
            }

            // When the server requires a code, a blank or whitespace-only entry stops here;
            // otherwise whatever was typed, possibly empty, is sent.
            if (isNeedInvitedCode == 1) {
                val invitedCode = cv_invite_code.text.toString()
                if (TextUtils.isEmpty(invitedCode.trim())) {
                    ViewUtils.showSnackBar(v_container, getString(R.string.common_tip_inputInviteCode), false)
                    return@setOnClickListener
                }
                // The confirmation field is sent as the password; after the match check above it
                // equals cv_pwd.
                registerByMobile(areaCode, cv_phone.text.toString(), cv_confirm_pwd.text.toString(), cv_verification_code.getCode(), cv_invite_code.text)
            } else {
                registerByMobile(areaCode, cv_phone.text.toString(), cv_confirm_pwd.text.toString(), cv_verification_code.getCode(), cv_invite_code.text)
            }

        }

        cb_terms.setOnCheckedChangeListener { _, isChecked ->

            if (!isChecked) {
                ViewUtils.showSnackBar(v_container, getString(R.string.accept_server_pro), false)
                return@setOnCheckedChangeListener
            }
        }

        tv_service_term.setOnClickListener {
            if (termsBeans.isNotEmpty())
                // Opens the first terms entry, appending "&isapp=1" to its url.
                InnerBrowserActivity.enter2(getContext(), this.getString(R.string.register_action_agreement), "${termsBeans[0].url}&isapp=1")
        }

        tv_disclaimer.setOnClickListener {
            // The disclaimer and privacy links both open ApiConstants.BASE_URL.
            InnerBrowserActivity.enter2(getContext(), this.getString(R.string.disclaimer), ApiConstants.BASE_URL)

        }

        tv_privacy.setOnClickListener {
            InnerBrowserActivity.enter2(getContext(), this.getString(R.string.privacy_protection), ApiConstants.BASE_URL)
        }
    }

    /**
     * Delivered on the main thread, so views are updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        areaCode = area.dialingCode
        findViewById<ComGetCodeView>(R.id.cv_verification_code)?.setCountry(areaCode)
        Log.d(getTAG(), "==========area:====${area.toString()}")
        // A Chinese default locale shows cnName, any other shows enName, each followed by a space
        // and the dialing code, e.g. "<name> 86".
        if (Locale.getDefault().language.contentEquals("zh")) {
            cv_area.setAreaText(area.cnName + " " + area.dialingCode)

        } else {
            cv_area.setAreaText(area.enName + " " + area.dialingCode)

        }
    }

    /**
     * 手机注册
     */
    private fun registerByMobile(country: String, mobile: String, password: String, verifycode: String, inviteCode: String = "") {
        // The request runs on the io scheduler and its result is handled on the main thread.
        HttpClient.instance.regMobile(country, mobile, password, verifycode, inviteCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any?>() {
                    override fun onHandleSuccess(t: Any?) {
                        ViewUtils.showSnackBar(v_container, getString(R.string.common_tip_registerSuccess), true)
                        // Stores the new password, then empties the gesture password, token and
                        // login state.
                        LoginManager.getInstance(getContext()).saveLoginPwd(password)
                        LoginManager.getInstance().saveGesturePass("")
                        LoginManager.getInstance().clearToken()
                        LoginManager.getInstance().clearLoginState()
                        // The stored login info is given the mobile number as account and the
                        // password, then saved before checkLogin runs.
                        val loginInfo = LoginManager.getInstance().loginInfo
                        loginInfo.account = mobile
                        loginInfo.loginPwd = password
                        LoginManager.getInstance().saveLoginInfo(loginInfo)
                        LoginManager.checkLogin(getContext(), true)
                        finish()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        // The base handler runs first, then the server message is shown in a
                        // snackbar.
                        ViewUtils.showSnackBar(v_container, msg, false)
                    }
                })
    }

    private fun getComment() {
        HttpClient.instance.commonTerms
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<List<TermsBean>?>() {
                    protected override fun onHandleSuccess(t: List<TermsBean>?) {
                        // A null list throws inside the callback; an empty list returns early and
                        // leaves termsBeans unchanged.
                        if (t == null) {
                            throw NullPointerException()
                        }
                        if (t.isEmpty()) return
                        Log.d(getTAG(), "=======t:=====${t.size}")
                        this@NewRegisterActivity.termsBeans = t
                    }
                })
    }

    private fun getInviteCodeState() {
        HttpClient.instance.inviteCodeState
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {

                    override fun onHandleSuccess(t: JsonObject) {
                        // Without the key the flag stays 0 and the invite code stays optional.
                        if (!t.has("isInviteCodeNeed")) return
                        // Logs the value held before this response is applied.
                        Log.d(getTAG(), "====isInviteCodeNeed===$isNeedInvitedCode")
                        isNeedInvitedCode = t.get("isInviteCodeNeed").asInt
                        // Only 0 gets invite_code_hint; any other number gets the
                        // register_text_inviteCode hint.
                        if (isNeedInvitedCode == 0) {
                            cv_invite_code.setHintText(getString(R.string.invite_code_hint))
                        } else {
                            cv_invite_code.setHintText(getString(R.string.register_text_inviteCode))
                        }
                    }
                })

    }

}
