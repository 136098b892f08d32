/*
 * Collects a password, its confirmation and an invite code for the account passed in, then submits
 * them as the registration request. onCreate reads the account and RegStep2Bean, starts a
 * five-minute timeout, and wires two password fields whose listeners enable the register button
 * and attach its click handler once both hold text. That handler validates input before reg4Step3
 * sends the request; success clears saved login state and reopens login, while the timeout reopens
 * registration. The timer's Disposable is kept in a field so the timeout and onDestroy can both
 * stop it.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.RegStep2Bean
import com.selvolio.chainup.manager.ActivityManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.activity.InnerBrowserActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_pwd_setting4_register.*
import java.util.concurrent.TimeUnit

class PwdSetting4RegisterActivity : NewBaseActivity() {

    /**
     * Filled from the CODE extra; it is sent as the first argument of the registration call.
     */
    var account = ""
    /**
     * Carries invitationCodeRequired and the terms URL; it stays null if the PARAM extra is
     * absent.
     */
    var bean: RegStep2Bean? = null

    var pwd = ""
    var confirmPwd = ""
    /**
     * Subscription of the timeout timer, set in onSubscribe.
     */
    var disposable: Disposable? = null

    companion object {
        private const val CODE = "code"
        private const val PARAM = "param"

        /**
         * The account goes under the CODE key and the bean under PARAM; onCreate reads both back
         * with the same keys.
         */
        fun enter2(context: Context, bean: RegStep2Bean, account: String) {
            val intent = Intent(context, PwdSetting4RegisterActivity::class.java)
            intent.putExtra(CODE, account)
            intent.putExtra(PARAM, bean)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pwd_setting4_register)
        context = this

        bean = this.intent?.getParcelableExtra(PARAM)
        // The !! makes onCreate throw if the CODE extra is missing.
        account = intent?.getStringExtra(CODE)!!

        // The timeout starts as soon as the screen opens, not when typing begins.
        removeToken()

        // Only an explicit value of 0 selects the hint title; a null bean or any other value shows
        // the invite-code title.
        if (bean != null && bean?.invitationCodeRequired == 0) {
            psv_invite_code.setTitle(getString(R.string.invite_code_hint))
        } else {
            psv_invite_code.setTitle(getString(R.string.register_text_inviteCode))
        }

        // Both listeners store their field's text and then check the other field, so the button
        // turns active only when both are non-empty; for example, typing in the first field while
        // the second is empty leaves alpha at 0.6.
        psv_pwd.setOnTextListener(object : PwdSetView.OnTextListener {
            override fun showText(text: String): String {
                pwd = text
                if (!TextUtils.isEmpty(confirmPwd) && !TextUtils.isEmpty(text)) {
                    btn_register.alpha = 1F
                    btn_register.isClickable = true
                    // The click listener is installed here rather than in initClicker, so the
                    // button does nothing until both fields have held text at least once.
                    toReg()
                } else {
                    btn_register.alpha = 0.6F
                    btn_register.isClickable = false
                }
                return text
            }
        })
        psv_pwd2.setOnTextListener(object : PwdSetView.OnTextListener {
            override fun showText(text: String): String {
                confirmPwd = text
                if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(text)) {
                    btn_register.alpha = 1F
                    btn_register.isClickable = true
                    toReg()
                } else {
                    btn_register.alpha = 0.6F
                    btn_register.isClickable = false
                }
                return text
            }
        })
        initClicker()
    }
   private fun initClicker(){
       ib_back.setOnClickListener {
           finish()
       }
       // bean!! throws if the activity was started without the PARAM extra.
       tv_service_term.setOnClickListener { InnerBrowserActivity.enter2(context, getString(R.string.register_action_agreement), bean!!.url) }
       // Unchecking only warns; the box is checked again when register is clicked.
       cb_terms.setOnCheckedChangeListener { buttonView, isChecked ->
           if (!isChecked){
               ToastUtils.showToast(getString(R.string.accept_server_pro))
           }
       }
   }
    /**
     * 注册第三步
     *
     */
    private fun toReg() {

        // Checks run in this order: both fields filled, the password passes StringUtils.checkPass,
        // the two entries match, the terms are accepted, then the invite code; the first failure
        // shows its toast and stops.
        btn_register.setOnClickListener {
            //1 == invitationCodeRequired 启用邀请码， 0 禁用邀请码
            if (TextUtils.isEmpty(psv_pwd.text)) {
                ToastUtils.showToast(getString(R.string.register_tip_inputPassword))
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(psv_pwd2.text)) {
                ToastUtils.showToast(getString(R.string.toast_no_confirm_pass))
                return@setOnClickListener
            }

            if (!StringUtils.checkPass(psv_pwd.text)) {
                ToastUtils.showToast(getString(R.string.hint_new_pass))
                return@setOnClickListener
            }
            if (psv_pwd.text != psv_pwd2.text) {
                ToastUtils.showToast(getString(R.string.toast_pass_inconsistent))
                return@setOnClickListener
            }

            if (!cb_terms.isChecked) {
                ToastUtils.showToast(getString(R.string.accept_server_pro))
                return@setOnClickListener
            }

            // When the code is mandatory, a blank or whitespace-only entry is rejected, but the
            // untrimmed text is what gets sent; otherwise whatever is in the field, possibly
            // empty, is sent.
            if (bean != null && bean?.invitationCodeRequired == 1) {
                val code = psv_invite_code.text
                if (TextUtils.isEmpty(code.trim())) {
                    ToastUtils.showToast(getString(R.string.common_tip_inputInviteCode))
                    return@setOnClickListener
                } else {
                    reg4Step3(account, psv_pwd.text, psv_invite_code.text)
                }
            } else {
                reg4Step3(account, psv_pwd.text, psv_invite_code.text)
            }
        }
    }

    private fun reg4Step3(registerCode: String, loginPwd: String, invitedCode: String = "") {
        showProgressDialog(getString(R.string.loading))
        // The same password is passed as both the second and third arguments; the request runs on
        // the IO scheduler and its result is delivered on the main thread, where the dialog and
        // views are touched.
        HttpClient.instance
            .reg4Step3(
                registerCode,
                loginPwd,
                loginPwd,
                invitedCode
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(bt: Any?) {
                    cancelProgressDialog()
                    // Stores the new password and wipes the gesture, token, login state and
                    // fingerprint flag so the user starts fresh at login.
                    LoginManager.getInstance(context).saveLoginPwd(loginPwd) //保存本地登录密码
                    LoginManager.getInstance().saveGesturePass("") //去掉手势密码
                    LoginManager.getInstance().clearToken()
                    LoginManager.getInstance().clearLoginState()
                    LoginManager.getInstance().saveFingerprint(0)
                    //保存密码信息
                    val info = LoginManager.getInstance().loginInfo
                    info.loginPwd = loginPwd
                    LoginManager.getInstance().saveLoginInfo(info)

                    ToastUtils.showToast(getString(R.string.common_tip_registerSuccess))
                    finish()
                    // Closes every tracked activity so that going back cannot return to the
                    // registration screens.
                    ActivityManager.popAllActFromStack()
                    LoginActivity.enter2(context)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    cancelProgressDialog()
                    // The server message is shown for every error; only code 10089 also closes
                    // this screen.
                    ToastUtils.showToast(msg)
                    if (code == 10089) {
                        finish()
                    }
                }
            })
    }

    /**
     *  五分钟后注册超时，关闭页面并返回注册页
     */
    fun removeToken() {

        // interval emits its first value, 0, after five minutes, so the first tick ends
        // registration; it runs on RxJava's computation scheduler and is moved to the main thread
        // before touching the UI.
        Observable.interval(5, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                // Values arrive as boxed Long; this converts them and forwards to the Long
                // overload.
                override fun onNext(any: Any) {
                    onNext((any as Number).toLong())
                }

                fun onNext(aLong: Long) {
                    Log.d("====onNext=====", "=====count:" + "===along:" + aLong)

                    // Disposing here stops further ticks, so the restart happens only once.
                    if (disposable != null && disposable?.isDisposed!! != null) {
                        if (!disposable?.isDisposed!!) {
                            disposable?.dispose()
                        }
                    }
                    finish()
                    ActivityManager.popAllActFromStack()
                    RegisterActivity.enter2(context)
                    ToastUtils.showToast(getString(R.string.new_register_time_out))
                }

                override fun onSubscribe(d: Disposable) {
                    Log.d("=========", "====onSubscribe====")
                    disposable = d
                }

                override fun onError(e: Throwable) {
                    Log.d("========", "===onError")
                }

                override fun onComplete() {
                    Log.d("========", "===onComplete")
                }
            })
    }

    override fun onDestroy() {
        // Stops the timer so a closed screen cannot later trigger the timeout restart.
        disposable?.dispose()
        super.onDestroy()
    }


}
