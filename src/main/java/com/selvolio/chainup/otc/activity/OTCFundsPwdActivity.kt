/*
 * Runs the screen where a user sets or resets the OTC funds password. The mode comes from the
 * intent extra read in onCreate, and initView uses it to hide and relabel rows. The submit button
 * checks both password fields and then opens a verification dialog. Its callback either saves a
 * nickname first and then the password, or sends the password directly. A successful password
 * request marks the cached user data with capitalPwordSet = 1 and closes the screen. A separate
 * 90-second countdown runs on the send-code label.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.ChainUpApp
import com.selvolio.chainup.ui.dialog.ConfirmVerifyDialog
import com.selvolio.chainup.ui.newi.ComTitleView
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class OTCFundsPwdActivity : NewBaseActivity() {

    /**
     * Holds RESET (0) or SET (1). It is read by initView on create and read again later in the
     * verification dialog callback.
     */
    var flag = SET//标记是设置资金密码还是修改资金密码

    private var countdownDisposable: Disposable? = null

    override fun onDestroy() {
        countdownDisposable?.dispose()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_reset_funds_pass)
        // A missing extra falls back to SET. Only a null intent reaches the throw.
        flag = intent?.getIntExtra(FLAG, SET) ?: throw NullPointerException()
        // The flag must be assigned before initView runs, because initView branches on it.
        setSelectOnclick()
        initView()
    }

    fun initView() {
        // The Google-code and SMS rows are hidden in both modes, since the dialog collects those
        // codes instead.
        findViewById<TextView>(R.id.activity_otc_google_msg_title).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.activity_otc_google_msg_layout).visibility = View.GONE
        //隐藏短信
        findViewById<TextView>(R.id.activity_otc_msg_title).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.activity_otc_msg_layout).visibility = View.GONE
        // A flag other than 0 or 1 matches neither branch, so the layout keeps its XML defaults.
        when (flag) {
            RESET -> {
                // Reset mode always hides the nickname row, so only the two password fields
                // remain.
                findViewById<TextView>(R.id.activity_otc_nick_title).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.activity_otc_nick_layout).visibility = View.GONE
                findViewById<EditText>(R.id.activity_otc_reset_pass)
                    .hint = getString(R.string.hint_input_new_pwd)
                findViewById<TextView>(R.id.activity_otc_reset_pass_title)
                    .text = getString(R.string.otc_set_pwd)
                findViewById<ComTitleView>(R.id.toolbar).setTitle(getString(R.string.otc_reset_pwd_title))

            }
            SET -> {
                // The nickname row is hidden only when stored user data exists and already has a
                // nickname. If the user data is null, the row stays visible.
                if (LoginManager.getInstance().getUserInfoData() != null &&
                    !TextUtils.isEmpty(LoginManager.getInstance().getUserInfoData().getNickName())
                ) {
                    //隐藏昵称输入
                    findViewById<TextView>(R.id.activity_otc_nick_title).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.activity_otc_nick_layout).visibility =
                        View.GONE
                }
                findViewById<EditText>(R.id.activity_otc_reset_pass).hint =
                    getString(R.string.register_tip_inputPassword)
                findViewById<TextView>(R.id.activity_otc_reset_pass_title).text =
                    getText(R.string.funds_pass)
                findViewById<ComTitleView>(R.id.toolbar).setTitle(getString(R.string.otc_set_pwd_title))

            }
        }
    }

    fun setSelectOnclick() {
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener {
            handleGetCodeState(this)
        }
        findViewById<Button>(R.id.activity_otc_submit_btn).setOnClickListener {
            // The checks run in order and the first failure shows a snackbar and stops. For
            // example, filled but differing fields that both pass checkPass fail only at the
            // equality check.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.activity_otc_reset_pass).text)) {
                ViewUtils.showSnackBar(
                    findViewById<CoordinatorLayout>(R.id.activity_otc_container),
                    getString(R.string.register_tip_inputPassword),
                    false
                )
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.activity_otc_reset_pass_again).text)) {
                ViewUtils.showSnackBar(
                    findViewById<CoordinatorLayout>(R.id.activity_otc_container),
                    getString(R.string.register_tip_inputPassword),
                    false
                )
                return@setOnClickListener
            }
            // Each field must pass StringUtils.checkPass on its own before the two are compared.
            if (!StringUtils.checkPass(findViewById<EditText>(R.id.activity_otc_reset_pass).text.toString())) {
                ViewUtils.showSnackBar(
                    findViewById<CoordinatorLayout>(R.id.activity_otc_container),
                    getString(R.string.hint_new_pass),
                    false
                )
                return@setOnClickListener
            }
            if (!StringUtils.checkPass(findViewById<EditText>(R.id.activity_otc_reset_pass_again).text.toString())) {
                ViewUtils.showSnackBar(
                    findViewById<CoordinatorLayout>(R.id.activity_otc_container),
                    getString(R.string.hint_new_pass),
                    false
                )
                return@setOnClickListener
            }
            // The fields are compared as plain strings, so case and spacing must match exactly.
            if (findViewById<EditText>(R.id.activity_otc_reset_pass).text.toString() !=
                findViewById<EditText>(R.id.activity_otc_reset_pass_again).text.toString()
            ) {
                ViewUtils.showSnackBar(
                    findViewById<CoordinatorLayout>(R.id.activity_otc_container),
                    getString(R.string.toast_pass_inconsistent),
                    false
                )
                return@setOnClickListener
            }
            // The dialog opens only after every check has passed.
            showVerifyDialog()
        }
    }

    /**
     * Runs a countdown with interval plus take(91), which emits 0..90 once per second. Each value
     * is mapped to 90 - aLong, so the label reads 90s, 89s … 0s. For example, tick 30 shows "60s".
     * The label is greyed and disabled on every tick, and onComplete restores it.
     */
    private fun handleGetCodeState(context: Context) {
        val count: Long = 90
        // The interval starts with no delay, so "90s" appears at once. observeOn moves the view
        // updates onto the main thread.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(count + 1)
            .map { aLong: Long ->
                Log.d("====apply=====", "====count:" + count + "===along:" + aLong)
                count - aLong
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    countdownDisposable = d
                    Log.d("=========", "====onSubscribe====")
                }

                override fun onNext(aLong: Long) {
                    Log.d("====onNext=====", "=====count:" + count + "===along:" + aLong)
                    findViewById<TextView>(R.id.tv_send_code).text = aLong.toString() + "s"
                    findViewById<TextView>(R.id.tv_send_code)
                        .setTextColor(ContextCompat.getColor(context, R.color.gray))
                    findViewById<TextView>(R.id.tv_send_code).isEnabled = false
                }

                override fun onError(e: Throwable) {
                    Log.d("========", "===onError")
                }

                override fun onComplete() {
                    Log.d("========", "===onComplete")
                    initSendState()
                }
            })
    }

    /**
     * Restores the send-code label after the countdown: enabled again, the "click here" text and
     * the main colour.
     */
    fun initSendState() {
        findViewById<TextView>(R.id.tv_send_code).isEnabled = true
        findViewById<TextView>(R.id.tv_send_code).text = resources.getString(R.string.click_here)
        findViewById<TextView>(R.id.tv_send_code).setTextColor(
            ContextCompat.getColor(
                ChainUpApp.getAppContext(),
                R.color.main_color
            )
        )//main_color
    }

    /**
     * Sends the password with the SMS and Google codes on the IO scheduler and handles the result
     * on the main thread. On success the cached user info is flagged and saved before finish. On
     * error the server message is shown as a toast.
     */
    fun capitalPassword4OTC(capitalPwd: String, smsAuthCode: String, googleCode: String) {
        HttpClient.getInstance().capitalPassword4OTC(capitalPwd, smsAuthCode, googleCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any?>() {
                override fun onHandleSuccess(t: Any?) {
                    val data = LoginManager.getInstance().getUserInfoData()
                    if (data != null) {
                        data.capitalPwordSet = 1
                        LoginManager.getInstance().saveUserData(data)
                    }
                    finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }


    /**
     * Sends only the nickname. After it succeeds, the password request is chained using the
     * current password field. If the nickname request fails, the password is never sent and the
     * user sees the toast.
     */
    fun setNickName4OTC(nickname: String, smsCode: String, googleCode: String, emailCode: String) {
        HttpClient.getInstance().editNickname(nickname)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    // The field is written back before the password request starts, so it shows
                    // the saved nickname.
                    findViewById<EditText>(R.id.activity_otc_nick).setText(nickname)
                    val userinfo = LoginManager.getInstance().getUserInfoData()
                    // The cached nickname is updated only when user data exists. The password
                    // request runs either way.
                    userinfo?.let {
                        userinfo.nickName = nickname
                        LoginManager.getInstance().saveUserData(userinfo)
                    }
                    capitalPassword4OTC(findViewById<EditText>(R.id.activity_otc_reset_pass).text.toString(), smsCode, googleCode)
                }

                override fun onHandleError(msg: String?) {
                    super.onHandleError(msg)
                    ToastUtils.showToast(msg)

                }
            })
    }



    /**
     * Builds a dialog the user cannot cancel, tagged with operationType SET_CAPITAL_PWD. The
     * listener is attached right after show, so its callback is set before the user can confirm.
     */
    private fun showVerifyDialog() {
        val confirmVerifyDialog = ConfirmVerifyDialog()
        confirmVerifyDialog.isCancelable = false
        val bundle = Bundle()
        bundle.putInt("operationType", AppConstant.SET_CAPITAL_PWD)
        confirmVerifyDialog.arguments = bundle
        confirmVerifyDialog.show(supportFragmentManager, "test")
        confirmVerifyDialog.setConfirmVerifyListener(object : ConfirmVerifyDialog.ConfirmVerifyListener{
            // Routes the collected codes by flag. RESET always goes straight to the password
            // request.
            override fun confirmCert(first: String, smsCode: String, googleCode: String, emailCode : String) {
                when (flag) {
                    RESET -> {
                        capitalPassword4OTC(findViewById<EditText>(R.id.activity_otc_reset_pass).text.toString(), smsCode, googleCode)
                    }
                    SET -> {
                        // This branch takes the nickname path only when user data exists and has
                        // an empty nickname. That matches the case where initView left the
                        // nickname row visible. With null user data, the row stays visible but the
                        // password is sent directly.
                        if (LoginManager.getInstance().getUserInfoData() != null &&
                            TextUtils.isEmpty(LoginManager.getInstance().getUserInfoData().nickName)
                        ) {
                            setNickName4OTC(findViewById<EditText>(R.id.activity_otc_nick).text.toString(), smsCode, googleCode, emailCode)
                        } else {
                            capitalPassword4OTC(findViewById<EditText>(R.id.activity_otc_reset_pass).text.toString(), smsCode, googleCode)
                        }
                    }
                }
            }
        })
    }

    /**
     * FLAG is the intent extra key. RESET and SET are its two accepted values.
     */
    companion object {
        const val FLAG = "flag"
        const val RESET = 0
        const val SET = 1

        /**
         * Starts this screen in the given mode. Pass RESET or SET so initView matches a branch.
         */
        fun enter2(context: Context, flag: Int) {
            val intent = Intent(context, OTCFundsPwdActivity::class.java)
            intent.putExtra(OTCFundsPwdActivity.FLAG, flag)
            context.startActivity(intent)
        }
    }

}
