/*
 * Builds the verification dialog's body for one of four modes held in type, and turns the confirm
 * tap into a returnCode callback. bindView first hides the Google, phone, mail, account and line
 * sections. It then reopens only the sections the mode needs, and for phone or mail it makes the
 * code view call sendVerify. The three Ref holders are shared with the caller: the click handler
 * writes entered codes into them and then passes all three to listener. A holder that a mode does
 * not write keeps its earlier value.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.text.TextUtils
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.new_version.view.ComVerifyView
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.util.ToastUtils
import kotlin.jvm.internal.Ref

/**
 * codeType sets the phone code view's otype, and also the mail view's when emailType is -1.
 * userinfo must hold a non-null value for modes -1, 1 and 2, because bindView dereferences it with
 * !!. Mode 0 never reads it.
 */
internal class SecurityVerificationBindListener(
    private val type: Int,
    private val context: Context,
    private val userinfo: Ref.ObjectRef<UserInfoData?>,
    private val codeType: Int,
    private val emailType: Int,
    private val googleCode: Ref.ObjectRef<String>,
    private val phone: Ref.ObjectRef<String>,
    private val mail: Ref.ObjectRef<String>,
    private val listener: NewDialogUtils.DialogVerifiactionListener
) : OnBindViewListener {

    /**
     * Because every section is hidden up front, a type other than -1, 0, 1 or 2 leaves only the
     * confirm button wired, and a tap then reports the refs unchanged.
     */
    override fun bindView(viewHolder: BindViewHolder?) {
        viewHolder?.setGone(R.id.rl_google_layout, false)
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.rl_phone_layout, false)
        viewHolder?.setGone(R.id.rl_mail_layout, false)
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.ce_account, false)
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.v_line, false)
        when (type) {
            -1 -> {
                // Mode -1 checks each channel on its own, so anywhere from zero to three sections
                // can appear. The Google section shows only when googleStatus equals 1.
                if (userinfo.element!!.googleStatus == 1) {
                    viewHolder?.setGone(R.id.rl_google_layout, true)
                    viewHolder?.setText(R.id.tv_google_title, context.getString(R.string.google_code))
                }
                // 如果获取了邮箱才显示
                if (userinfo.element!!.email.isNotEmpty()) {
                    viewHolder?.setGone(R.id.rl_mail_layout, true)
                    viewHolder?.setText(R.id.tv_mail_title, userinfo.element!!.email)
                    // Example: emailType 3 sets otype 3 on the mail view, while emailType -1 with
                    // codeType 5 sets otype 5.
                    if (emailType != -1) {
                        viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.setOtypeForEmail(emailType)                     // 邮箱验证码时候用的
                    } else {
                        viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.setOtypeForEmail(codeType)
                    }
                    // sendVerify runs during binding, each time bindView is called, not on a user
                    // tap.
                    viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.sendVerify(-1)
                }
                // Unlike the mail check, the phone section depends on isOpenMobileCheck being 1,
                // not on whether mobileNumber is empty.
                if (userinfo.element!!.isOpenMobileCheck == 1) {
                    viewHolder?.setGone(com.chainup.exchange.kk.R.id.rl_phone_layout, true)
                    viewHolder?.setText(R.id.tv_phone_title, userinfo.element!!.mobileNumber)
                    viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.setOtypeForPhone(codeType)
                    viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.sendVerify(1)
                } else {
                    viewHolder?.setGone(com.chainup.exchange.kk.R.id.rl_phone_layout, false)
                }
            }
            0 -> {
                viewHolder?.setText(R.id.tv_google_title, context.getString(R.string.google_code))
                viewHolder?.setGone(R.id.rl_google_layout, true)
            }
            // Mode 1 shows the phone section and sends a verification without checking
            // isOpenMobileCheck.
            1 -> {
                viewHolder?.setGone(com.chainup.exchange.kk.R.id.rl_phone_layout, true)
                viewHolder?.setText(R.id.tv_phone_title, userinfo.element!!.mobileNumber)
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.setOtypeForPhone(codeType)
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.sendVerify(1)
            }
            2 -> {
                viewHolder?.setGone(R.id.rl_mail_layout, true)
                viewHolder?.setText(R.id.tv_mail_title, userinfo.element!!.email)

                if (emailType != -1) {
                    viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.setOtypeForEmail(emailType)                     // 邮箱验证码时候用的
                } else {
                    viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.setOtypeForEmail(codeType)
                }
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.sendVerify(-1)
            }
        }
        // The button is enabled at once, so it can be tapped before any code is typed. Empty input
        // is caught in the click handler instead.
        viewHolder?.getView<CommonlyUsedButton>(R.id.tv_confirm)?.isEnable(true)

        viewHolder?.getView<CommonlyUsedButton>(R.id.tv_confirm)?.setListener(object : CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {
                // For types 0, 1 and 2, an empty code shows a toast and stops before returnCode
                // runs.
                when(type){
                    0 ->{
                        val code = viewHolder?.getView<ComVerifyView>(R.id.cv_content_google)?.getCode()
                        // 验证弹框逻辑
                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.showToast(context.getString(R.string.login_tip_inputCode))
                            return
                        } else {
                             googleCode.element = viewHolder?.getView<ComVerifyView>(R.id.cv_content_google)?.getCode() ?: ""
                        }
                    }
                    1 ->{
                        val code = viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.getCode()
                        // 验证弹框逻辑
                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.showToast(context.getString(R.string.login_tip_inputCode))
                            return
                        } else {
                            // In mode 1 only phone is written, so googleCode and mail still hold
                            // whatever the caller or an earlier tap left in them.
                            phone.element = viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.getCode() ?: ""
                        }
                    }
                    2 ->{
                        val code = viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.getCode()
                        // 验证弹框逻辑
                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.showToast(context.getString(R.string.login_tip_inputCode))
                            return
                        } else {
                            mail.element = viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.getCode() ?: ""
                        }
                    }
                    -1 ->{
                        // Mode -1 skips the empty check and copies all three views, so a blank
                        // field or a missing view becomes an empty string.
                        googleCode.element = viewHolder?.getView<ComVerifyView>(R.id.cv_content_google)?.getCode() ?: ""
                        phone.element = viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.getCode() ?: ""
                        mail.element = viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.getCode() ?: ""

                    }
                }
                // Called on every tap that gets this far, with the current values of all three
                // refs.
                listener.returnCode(phone.element, mail.element, googleCode.element)
            }
        })
    }
}
