/*
 * Builds the second-step security check dialog and collects the codes the user enters into it.
 * bindView shows or hides the Google, phone, mail and login-password rows from the user's settings
 * and the type flag. For phone and mail rows it starts sending a code as soon as the dialog is
 * bound. On confirm it checks the required fields, writes the values into the shared Ref holders
 * the caller passed in, and hands them to DialogSecondListener.returnCode.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.text.TextUtils

import com.chainup.exchange.kk.R
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.new_version.view.ComVerifyView
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.new_version.view.PwdSettingView
import com.selvolio.chainup.util.ToastUtils

import kotlin.jvm.internal.Ref

internal class SecurityForSecondBindViewListener(
    private val userInfo: Ref.ObjectRef<UserInfoData>,
    private val context: Context,
    private val loginPwdShow: Boolean,
    private val codeType: Int,
    private val type: Int,
    private val googleCode: Ref.ObjectRef<String>,
    private val phone: Ref.ObjectRef<String>,
    private val pwd: Ref.ObjectRef<String>,
    private val mail: Ref.ObjectRef<String>,
    private val listener: NewDialogUtils.DialogSecondListener
): OnBindViewListener {
    /**
     * Each row's second setGone argument follows its matching flag: it is true when that check is
     * on and false when it is off.
     */
    override fun bindView(viewHolder: BindViewHolder?) {
        viewHolder?.setGone(R.id.ce_account,false)
        viewHolder?.setGone(R.id.v_line,false)
        viewHolder?.setGone(com.selvolio.chainup.R.id.rl_pwd_layout,true)
        viewHolder?.setText(com.selvolio.chainup.R.id.tv_mail_title,userInfo.element.email)
        viewHolder?.setText(com.selvolio.chainup.R.id.tv_phone_title,userInfo.element.mobileNumber)
        viewHolder?.setText(com.selvolio.chainup.R.id.tv_google_title,context.getString(com.selvolio.chainup.R.string.google_code))
        // This call comes after the one above, so the password row's final visibility is set by
        // loginPwdShow alone.
        viewHolder?.setGone(com.selvolio.chainup.R.id.rl_pwd_layout,loginPwdShow)

        if(userInfo.element.googleStatus == 1){//已开通了谷歌验证
            viewHolder?.setGone(com.selvolio.chainup.R.id.rl_google_layout,true)
        }else{
            viewHolder?.setGone(com.selvolio.chainup.R.id.rl_google_layout,false)
        }

        if (userInfo.element.isOpenMobileCheck == 1) {
            viewHolder?.setGone(R.id.rl_phone_layout, true)
            // The phone view's code type is set before sendVerify, so the send that happens during
            // binding uses codeType.
            viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_phone)?.setOtypeForPhone(codeType)
            viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_phone)?.sendVerify(1)
        } else {
            viewHolder?.setGone(R.id.rl_phone_layout, false)
        }

        // The mail row appears only when type is 0 and the user has an email address. Any other
        // type hides it, even if an email exists.
        if(type == 0){
            if(!TextUtils.isEmpty(userInfo.element.email)){
                viewHolder?.setGone(com.selvolio.chainup.R.id.rl_mail_layout, true)
                viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_mail)?.setOtypeForEmail(codeType)
                viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_mail)?.sendVerify(-1)
            }else{
                viewHolder?.setGone(com.selvolio.chainup.R.id.rl_mail_layout, false)
            }
        }else{
            viewHolder?.setGone(com.selvolio.chainup.R.id.rl_mail_layout, false)
        }

        viewHolder?.getView<CommonlyUsedButton>(com.selvolio.chainup.R.id.tv_confirm)?.isEnable(true)
        viewHolder?.getView<CommonlyUsedButton>(com.selvolio.chainup.R.id.tv_confirm)?.setListener(object : CommonlyUsedButton.OnBottonListener {
            // The checks run in a fixed order: Google code, then phone code, then password. The
            // first empty required field shows a toast and returns, so returnCode is not called
            // and the Refs written before that point keep their new values.
            override fun bottonOnClick() {
                if(userInfo.element.googleStatus == 1){//已开通了谷歌验证
                    var code = viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_google)?.code
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showToast(context.getString(com.selvolio.chainup.R.string.toast_no_mobile_code))
                        return
                    }
                    // The code is read a second time, and an empty result becomes "" so that
                    // googleCode.element is never set to null.
                    googleCode.element = viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_google)?.code?:""
                }

                if(userInfo.element.isOpenMobileCheck == 1){
                    var code = viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_phone)?.code
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showToast(context.getString(com.selvolio.chainup.R.string.toast_no_mobile_code))
                        return
                    }
                    phone.element = viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_phone)?.code?:""
                }
                if (loginPwdShow) {
                    if (TextUtils.isEmpty(viewHolder?.getView<PwdSettingView>(R.id.pwd_login_pwd)?.text)) {
                        ToastUtils.showToast(context.getString(com.selvolio.chainup.R.string.register_tip_inputPassword))
                        return
                    }
                }
                // This line runs even when loginPwdShow is false, so pwd.element then becomes the
                // row's text or "" instead of keeping its previous value.
                pwd.element = viewHolder?.getView<PwdSettingView>(R.id.pwd_login_pwd)?.text ?: ""
                if(type == 0 && !TextUtils.isEmpty(userInfo.element.email)){
                    var code = viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_mail)?.code
                    // The mail code is optional. If it is empty, mail.element is left unchanged
                    // rather than cleared.
                    if (!TextUtils.isEmpty(code)){
                        mail.element = viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_mail)?.code?:""
                    }
                }

                // Example: googleStatus 1, isOpenMobileCheck 0, loginPwdShow false and type 1.
                // Only the Google code is required, phone.element and mail.element keep whatever
                // the caller put in them, and pwd is usually "".
                listener.returnCode(phone.element, mail.element, googleCode.element, pwd.element)

            }
        })

    }

}
