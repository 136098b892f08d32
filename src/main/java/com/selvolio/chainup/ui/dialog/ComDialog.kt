package com.selvolio.chainup.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 登录第二步：按 verType 输入谷歌验证码（GOOGLE_CODE）、短信验证码（MESSAGE_CODE）或邮箱验证码（EMAIL_CODE），
 * 确认时把输入交给 OnConfirmClickListener（authCode）。
 */
class ComDialog(context: Context?, themeResId: Int, private val verType: Int = 0,
                private val account: String = "", private val countryCode: String = "") : Dialog(context, themeResId) {

    companion object {
        const val GOOGLE_CODE = 1
        const val MESSAGE_CODE = 2
        const val EMAIL_CODE = 3
    }

    interface OnConfirmClickListener {
        fun onClick(view: View)
    }

    private var listener: OnConfirmClickListener? = null

    val authCode: String?
        get() = findViewById<EditText>(R.id.et_code)?.text?.toString()?.trim()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_com)
        findViewById<TextView>(R.id.tv_account).text = if (verType == GOOGLE_CODE) "" else account
        val send = findViewById<TextView>(R.id.tv_send_code)
        send.visibility = if (verType == GOOGLE_CODE) View.GONE else View.VISIBLE
        send.setOnClickListener { if (verType == EMAIL_CODE) sendEmailVerifyCode(context) else sendMobileVerifyCode(context) }
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_confirm).setOnClickListener { listener?.onClick(it) }
    }

    fun setOnConfirmClickListener(listener: OnConfirmClickListener) {
        this.listener = listener
    }

    fun sendMobileVerifyCode(context: Context) {
        HttpClient.instance.sendMobileCode(operationType = AppConstant.MOBILE_LOGIN, token = HttpClient.instance.token ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {}
                })
    }

    fun sendEmailVerifyCode(context: Context) {
        HttpClient.instance.sendEmailCode(operationType = AppConstant.EMAIL_LOGIN, token = HttpClient.instance.token ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {}
                })
    }
}
