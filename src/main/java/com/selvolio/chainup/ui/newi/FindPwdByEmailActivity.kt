/*
 * Runs the email password reset as two screens of the same activity, with the step passed in the
 * launch intent. Step one takes the email and, when verificationType is 2, the geetest result,
 * then calls resetPwdStep1. On success it relaunches itself at step two with the email and the
 * returned FindPwdBean, then finishes. Step two uses the bean's flags to show and require the ID
 * number and Google code fields. It sends them with the email code and the bean token to
 * resetPwdStep2ByEmail, and on success opens PwdSettingActivity with that token.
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
import com.selvolio.chainup.bean.dev.FindPwdBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ViewUtils

import java.util.ArrayList

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_find_pwd_by_email.*

class FindPwdByEmailActivity : NewBaseActivity() {
    // Read from the intent in onCreate and used only by initView to pick which screen setup runs.
    private var step: Int = 0
    // Copied from the bean in step two; any value other than "0" shows the ID field, but only "1"
    // makes it required.
    var isCertificateNumber: String = "0";
    // Same rule as isCertificateNumber, applied to the Google code field.
    var isGoogleAuth: String = "0";
    var token: String = ""
    var email: String = "";
    // Step one reads entries 0, 1 and 2 as challenge, validate and seccode, so once it is
    // non-empty it must hold all three in that order.
    var gee3test: ArrayList<String> = ArrayList();
    // 2 shows the geetest slider and requires its result
    val verificationType = PublicInfoManager.getInstance().verifyType

    companion object {

        const val FIND_PWD_STEP_ONE = 0
        const val FIND_PWD_STEP_TWO = 1
        const val BEAN = "bean"
        const val STEP = "step"
        const val EMAIL = "email"
        /**
         * Step two reads the bean back with getParcelableExtra and uses it without a null check,
         * so a step-two launch must pass a bean.
         */
        fun enter2(context: Context, step: Int, email: String = "", bean: FindPwdBean? = null) {
            val intent = Intent(context, FindPwdByEmailActivity::class.java)
            intent.putExtra(STEP, step)
            intent.putExtra(EMAIL, email)
            intent.putExtra(BEAN, bean)
            context?.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd_by_email)
        setContext(this)
        // With no step extra, the screen opens at step one.
        step = intent.getIntExtra(STEP, FIND_PWD_STEP_ONE)
        verificationType
        initView()
        initClickListener()
    }

    fun initView() {
        // A step value other than 0 or 1 runs neither setup, so btn_next gets no click handler.
        when (step) {
            FIND_PWD_STEP_ONE -> {
                step1()
            }
            FIND_PWD_STEP_TWO -> {
                step2()
            }
        }
    }

    fun initClickListener() {
        // Switches to phone-based reset; finishing keeps this screen out of the back stack.
        v_title.findViewById<TextView>(R.id.tv_menu).setOnClickListener {
            startActivity(Intent(this, FindPwdByPhoneActivity::class.java))
            finish()
        }
    }


    // Hides the code, ID and Google fields, which only step two uses.
    fun step1(){
        cv_verification_code.visibility = View.GONE
        cv_id.visibility = View.GONE
        cv_google_verify_code.visibility = View.GONE
        btn_next.text = getString(R.string.common_action_next)
        if (verificationType==2){
            btn_geetest.visibility=View.VISIBLE
            btn_geetest.resources
        }else{
            btn_geetest.visibility=View.GONE
        }

        // Checks run in order: a missing email stops first, then a missing geetest result when the
        // slider is required.
        btn_next.setOnClickListener {
            email = cv_email.text.toString().trim();
            if (TextUtils.isEmpty(email)){
                ViewUtils.showSnackBar(v_container,getString(R.string.toast_no_email),false)
                return@setOnClickListener
            }
            if (verificationType==2){
                if (gee3test.isEmpty()){
                    ViewUtils.showSnackBar(v_container,getString(R.string.toast_no_sliding_block),false)
                    return@setOnClickListener
                }
                // Sends the three geetest values with the email. The request runs on the io
                // scheduler and its result is handled on the main thread.
                HttpClient.instance.resetPwdStep1(email = email, challenge = gee3test.get(0), validate = gee3test.get(1), seccode = gee3test.get(2))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetObserver<FindPwdBean>() {
                        override fun onHandleSuccess(t: FindPwdBean?) {
                            Log.d(TAG, "=====pwd 1:=suc=====" + t)
                            Log.d(TAG, "==========email:===" + email)
                            // Opens a new instance at step two, carrying the email and the
                            // response bean, and closes this one.
                            enter2(context, FIND_PWD_STEP_TWO, email, t)
                            finish()
                        }

                        override fun onHandleError(code: Int, msg: String?) {
                            super.onHandleError(code, msg)
                            ViewUtils.showSnackBar(v_container,msg,false)
                        }
                    })
            }else{
                HttpClient.instance.resetPwdStep1(email = email)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetObserver<FindPwdBean>() {
                        override fun onHandleSuccess(t: FindPwdBean?) {
                            Log.d(TAG, "=====pwd 1:=suc=====" + t)
                            Log.d(TAG, "==========email:===" + email)
                            enter2(context, FIND_PWD_STEP_TWO, email, t)
                            finish()
                        }

                        override fun onHandleError(code: Int, msg: String?) {
                            super.onHandleError(code, msg)
                            ViewUtils.showSnackBar(v_container,msg,false)
                        }
                    })
            }
        }
    }

    // Receives the bean from step one; its token is sent with the step-two request and then passed
    // on to PwdSettingActivity.
    fun step2(){
        cv_verification_code.visibility = View.VISIBLE
        btn_geetest.visibility = View.GONE
        val bean = intent.getParcelableExtra<FindPwdBean>(BEAN)
        // These stay empty strings when their field is not required, and are sent that way.
        var IdCardNumber=""
        var googleCode=""
        isCertificateNumber = bean.isCertificateNumber
        Log.d(TAG, "=====iscert========" + isCertificateNumber)
        // For example, isCertificateNumber "0" hides the ID field, while "1" shows it and the
        // click handler requires it.
        if (isCertificateNumber=="0"){
            cv_id.visibility=View.GONE
        }else{
            cv_id.visibility=View.VISIBLE
        }
        isGoogleAuth = bean.isGoogleAuth
        if (isGoogleAuth=="0"){
            cv_google_verify_code.visibility=View.GONE
        }else{
            cv_google_verify_code.visibility=View.VISIBLE
        }
        btn_next.setText(getString(R.string.common_action_next))

        // Sets up the code view for email with the FIND_PWD_EMAIL otype and the address from the
        // intent.
        cv_verification_code.isPhone(false)
        cv_verification_code?.setOtype(AppConstant.FIND_PWD_EMAIL)
        cv_verification_code?.setEmail(intent.getStringExtra(EMAIL))
        // Locks the email field; it is filled with the address step one passed in and cannot be
        // edited here.
        cv_email.etInput.setFocusable(false)
        cv_email.etInput.setFocusableInTouchMode(false)
        cv_email.getEtInput().setText(intent.getStringExtra(EMAIL))

        btn_next.setOnClickListener {
            email = cv_email.text.toString().trim()
            if (TextUtils.isEmpty(email)) {
                ViewUtils.showSnackBar(v_container,getString(R.string.toast_no_email),false)
                return@setOnClickListener
            }

            // TextUtils.isEmpty treats null as empty, so code is non-null by the time code!! is
            // reached below.
            var code = cv_verification_code?.code
            if (TextUtils.isEmpty(code)) {
                ViewUtils.showSnackBar(v_container,getString(R.string.login_tip_inputCode),false)
                return@setOnClickListener
            }

            // Each required field is checked in turn; the first empty one shows its message and
            // stops the request.
            if (isCertificateNumber=="1"){
                IdCardNumber = cv_id.text.toString().trim()
                if (TextUtils.isEmpty(IdCardNumber)) {
                    ViewUtils.showSnackBar(v_container,getString(R.string.toast_no_idcard),false)
                    return@setOnClickListener
                }
            }
            if (isGoogleAuth=="1"){
                googleCode = cv_google_verify_code.text.toString().trim()
                if (TextUtils.isEmpty(googleCode)) {
                    ViewUtils.showSnackBar(v_container,getString(R.string.toast_no_google_code),false)
                    return@setOnClickListener
                }
            }

            HttpClient.instance?.resetPwdStep2ByEmail(
                email,
                code!!,
                IdCardNumber,
                googleCode,
                bean.token
            )
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        Log.d(TAG, "=====pwd 1:=suc=====" + t)
                        var intent = Intent(context, PwdSettingActivity::class.java)
                        // Opens PwdSettingActivity with type_pwd 2 and the token from the step-one
                        // bean, then closes this screen.
                        intent.putExtra("type_pwd", 2)
                        intent.putExtra("token", bean.token)
                        startActivity(intent)
                        finish()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        // Shows the server message in a snackbar, and the user stays on step two
                        // to try again.
                        super.onHandleError(code, msg)
                        ViewUtils.showSnackBar(v_container,msg,false)
                    }
                })

        }
    }
}
