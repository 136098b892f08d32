/*
 * Runs phone-number password recovery in two stages, each in its own instance of this activity,
 * with the stage chosen by an intent extra read in onCreate. Stage one sends the area code and the
 * phone number, plus three slider values when that verification is on. On success it starts a new
 * instance at stage two with the mobile, the returned bean and the area code, then finishes. Stage
 * two uses the bean to show or hide the ID and Google code fields, sets the client token, and
 * submits the SMS code with the other inputs; success opens PwdSettingActivity. CountryInfo events
 * from EventBus update the shared area code and its label.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.bean.dev.FindPwdBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_find_pwd_by_phone.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

/**
 * The stage one instance finishes after launching stage two, so each instance keeps state for its
 * own stage only.
 */
class FindPwdByPhoneActivity : NewBaseActivity() {

    /**
     * Each new instance starts at "86". An area event received by that instance changes it, and
     * step two takes the code picked in step one from its intent.
     */
    private var areaCode = "86" // 手机区号
    /**
     * Filled from the stage two bean. Any value other than "0" shows the ID field, but only "1"
     * makes it required on submit.
     */
    var isCertificateNumber = "0" // 是否绑定证件
    /**
     * Works the same way as isCertificateNumber, but for the Google code field.
     */
    var isGoogleAuth = "0" // 是否绑定谷歌
    var token = ""
    /**
     * Read again from the phone field on every click, before validation. In stage one this is the
     * value forwarded to stage two.
     */
    var mobile = ""
    /**
     * If empty, the stage one click stops with a snackbar. Otherwise the request reads indices 0,
     * 1 and 2, so the list must hold at least three entries.
     */
    var gee3test: ArrayList<String> = arrayListOf()

    /**
     * Read once per instance. The value 2 turns on slider verification in stage one.
     */
    var verificationType = PublicInfoManager.getInstance().verifyType // 验证方式
    private var step = 0

    companion object {
        const val FIND_PWD_STEP_ONE = 0 // 找回密码：第一步
        const val FIND_PWD_STEP_TWO = 1 // 找回密码：第二步

        const val STEP = "step"
        const val MOBILE = "mobile"
        const val BEAN = "bean"
        const val AREA_CODE = "area_code"

        /**
         * step2 reads fields from the bean directly, so a FIND_PWD_STEP_TWO launch needs a
         * non-null bean. The null default is only suitable for stage one.
         */
        fun enter2(context: Context, step: Int, mobile: String = "", bean: FindPwdBean? = null, areaCode: String = "86") {
            val intent = Intent(context, FindPwdByPhoneActivity::class.java)
            intent.putExtra(STEP, step)
            intent.putExtra(MOBILE, mobile)
            intent.putExtra(BEAN, bean)
            intent.putExtra(AREA_CODE, areaCode)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd_by_phone)
        setContext(this)
        // The check stops this instance from registering with EventBus a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // With no extra, the step is 0, which runs stage one.
        step = intent.getIntExtra(STEP, 0)
        initClickListener()
        initView()
    }


    fun initView() {
        // A step other than 0 or 1 matches neither branch, so btn_next gets no click handler.
        when (step) {
            FIND_PWD_STEP_ONE -> step1()
            FIND_PWD_STEP_TWO -> step2()
        }
    }


    fun initClickListener() {
        // The title menu switches to email recovery and closes this screen.
        v_title.findViewById<TextView>(R.id.tv_menu).setOnClickListener {
            val intent = Intent(this@FindPwdByPhoneActivity, FindPwdByEmailActivity::class.java)
            startActivity(intent)
            finish()
        }
    }


    /**
     * Hides the fields used only in stage two. Only the phone number, plus the slider when
     * enabled, is collected here.
     */
    fun step1() {
        cv_verification_code.visibility = View.GONE
        cv_id.visibility = View.GONE
        cv_google_verify_code.visibility = View.GONE
        btn_next.text = "${getString(R.string.common_action_next)}"

        // 2 = slider (geetest) verification
        if (verificationType == 2) {
            btn_geetest.visibility = View.VISIBLE;
        } else {
            btn_geetest.visibility = View.GONE;
        }
        btn_next.setOnClickListener {
            mobile = cv_phone.text.toString().trim()

            if (TextUtils.isEmpty(mobile)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_mobile), false)
                return@setOnClickListener
            }

            if (verificationType == 2) {

                if (gee3test.isEmpty()) {
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_sliding_block), false)
                    return@setOnClickListener
                }

                // On the slider path the fourth argument is null and the three slider values
                // follow it in list order.
                HttpClient.getInstance().resetPwdStep1(
                        areaCode, mobile,
                        null, gee3test[0], gee3test[1], gee3test[2]
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetObserver<FindPwdBean>() {
                            override fun onHandleSuccess(t: FindPwdBean?) {
                                Log.d(TAG, "=====pwd 1:=suc=====${t}")
                                // Passing areaCode forwards the code chosen in this instance. For
                                // example, after an area event sets it to "44", stage two receives
                                // "44" instead of falling back to "86".
                                enter2(context, FIND_PWD_STEP_TWO, mobile, t, areaCode)
                                finish()
                            }

                            // The server message is shown and the screen stays on stage one, so
                            // the user can try again.
                            override fun onHandleError(msg: String?) {
                                super.onHandleError(msg)
                                ViewUtils.showSnackBar(v_container, msg, false)
                            }
                        })
            } else {
                HttpClient.getInstance().resetPwdStep1(areaCode, mobile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetObserver<FindPwdBean>() {
                            override fun onHandleSuccess(t: FindPwdBean?) {
                                Log.d(TAG, "=====pwd 1:=suc=====${t}")
                                enter2(context, FIND_PWD_STEP_TWO, mobile, t, areaCode)
                                finish()
                            }

                            override fun onHandleError(msg: String?) {
                                super.onHandleError(msg)
                                ViewUtils.showSnackBar(v_container, msg, false)
                            }
                        })
            }
        }
    }


    /**
     * Builds the stage two screen from the bean and phone number that stage one put in the intent.
     */
    fun step2() {
        // Every bean field used below is read without a null check.
        val bean = intent.getParcelableExtra<FindPwdBean>(BEAN)
        cv_verification_code.visibility = View.VISIBLE
        cv_area.visibility = View.GONE
        btn_geetest.visibility = View.GONE;

        var idCard = ""
        var code = ""

        /// 是否绑定证件
        isCertificateNumber = bean.isCertificateNumber

        if (isCertificateNumber == "0") {
            cv_id.visibility = View.GONE
        } else {
            cv_id.visibility = View.VISIBLE
        }

        isGoogleAuth = bean.isGoogleAuth
        isCertificateNumber = bean.isCertificateNumber

        if (isGoogleAuth == "0") {
            cv_google_verify_code.visibility = View.GONE
        } else {
            cv_google_verify_code.visibility = View.VISIBLE
        }

        btn_next.text = "${getString(R.string.common_action_next)}"

        cv_verification_code.setOtype(AppConstant.FIND_PWD_MOBILE)
        cv_verification_code.setNeedAccount(true)
        cv_phone.etInput.setText(intent.getStringExtra(MOBILE))
        // The phone field is made non-editable so the mobile submitted here matches the one sent
        // in stage one.
        cv_phone.etInput.isFocusable = false
        cv_phone.etInput.isFocusableInTouchMode = false
        // Falls back to the current areaCode if the extra is missing.
        areaCode = intent.getStringExtra(AREA_CODE) ?: areaCode
        cv_verification_code.setCountry(areaCode)
        cv_verification_code.setPhoneNumber(intent.getStringExtra(MOBILE))
        // The token is set on the client before any stage two request is made from this screen.
        HttpClient.getInstance().setToken(bean.token)

        btn_next.setOnClickListener {
            mobile = cv_phone.text.toString().trim()

            if (TextUtils.isEmpty(mobile)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_mobile), false)
                return@setOnClickListener
            }

            val codeMobileVerification = cv_verification_code.getCode()
            if (TextUtils.isEmpty(codeMobileVerification)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_mobile_code), false)
                return@setOnClickListener
            }
            // When the ID or Google code is not required, idCard and code stay empty strings and
            // are sent that way.
            if (isCertificateNumber == "1") {
                idCard = cv_id.text.toString().trim()
                if (TextUtils.isEmpty(idCard)) {
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_idcard), false)
                    return@setOnClickListener
                }
            }
            if (isGoogleAuth == "1") {
                code = cv_google_verify_code.text.toString().trim()
                if (TextUtils.isEmpty(code)) {
                    ViewUtils.showSnackBar(
                            v_container,
                            getString(R.string.toast_no_google_code),
                            false
                    )
                    return@setOnClickListener
                }
            }

            // All values are gathered from the fields, and the token comes from the stage one
            // bean.
            HttpClient.getInstance().resetPwdStep2ByMobile(
                    codeMobileVerification, mobile, idCard, code, bean.token
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetObserver<Any>() {
                        override fun onHandleSuccess(t: Any?) {
                            Log.d(TAG, "=====pwd 1:=suc=====$t")
                            val intent = Intent(context, PwdSettingActivity::class.java)
                            // The type_pwd value 2 and the bean token are what PwdSettingActivity
                            // receives for this flow.
                            intent.putExtra("type_pwd", 2)
                            intent.putExtra("token", bean.token)
                            startActivity(intent)
                            finish()
                        }

                        // On failure the screen stays on stage two with the entered values kept,
                        // so the user can resubmit.
                        override fun onHandleError(msg: String?) {
                            super.onHandleError(msg)
                            ViewUtils.showSnackBar(v_container, msg, false)
                            Log.d(TAG, "=======pwd 1:==err:=====$msg")
                        }
                    })
        }


    }


    /**
     * Runs on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        areaCode = area.dialingCode
        // The safe call skips the update if the view is not available.
        cv_verification_code?.setCountry(areaCode)
        Log.d(TAG, "==========area:====${area.toString()}")
        // Chinese locales show the Chinese country name. All other locales show the English name,
        // followed by the dialing code, for example "name 86".
        if (Locale.getDefault().language.contentEquals("zh")) {
            cv_area.setAreaText(area.cnName + " " + area.dialingCode)
        } else {
            cv_area.setAreaText(area.enName + " " + area.dialingCode)
        }
    }

}
