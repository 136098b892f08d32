/*
 * Builds a verification dialog that shows code-entry rows for Google, phone and mail depending on
 * `type`, and on confirm passes the entered codes back to the listener. bindView first hides every
 * optional row and then reveals only the rows the chosen type uses. For phone and mail it sets up
 * the ComVerifyView with codeType and calls sendVerify at bind time, before the user taps
 * anything. The Ref.ObjectRef parameters are shared with the caller: the click handler writes the
 * codes into them and then hands all three current values to returnCode.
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

internal class AccountDialogBindView (var type:Int, var context:Context
                                      , var account:String, var codeType:Int, var userinfo:Ref.ObjectRef<UserInfoData>, var googleCode:Ref.ObjectRef<String>,var phone:Ref.ObjectRef<String>, var mail:Ref.ObjectRef<String>,var listener: NewDialogUtils.DialogVerifiactionListener) : OnBindViewListener {
    override fun bindView(viewHolder: BindViewHolder?) {
        // Hiding all rows, the account field and the line first means each branch only has to
        // reveal what it uses; a type outside -1..2 leaves every row hidden.
        viewHolder?.setGone(R.id.rl_google_layout, false)
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.rl_phone_layout, false)
        viewHolder?.setGone(R.id.rl_mail_layout, false)
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.ce_account, false)
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.v_line, false)
        when (type) {
            -1 -> { // google, phone and mail
                // In type -1 the Google row appears only when googleStatus is 1 and the phone row
                // only when isOpenMobileCheck is 1, while the mail row is always shown.
                if (userinfo.element.googleStatus == 1){ //google
                    viewHolder?.setText(R.id.tv_google_title,context.getString(R.string.google_code))
                    viewHolder?.setGone(R.id.rl_google_layout, true)
                }
                if (userinfo.element.isOpenMobileCheck == 1){ //phone
                    // Here the phone title is the user's mobileNumber, whereas in type 1 it is the
                    // `account` argument.
                    viewHolder?.setText(R.id.tv_phone_title,userinfo.element.mobileNumber)
                    viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.setOtypeForPhone(codeType)
                    // sendVerify runs whenever this view is bound, not when the user asks for a
                    // code.
                    viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.sendVerify(1)
                    viewHolder?.setGone(com.chainup.exchange.kk.R.id.rl_phone_layout, true)
                }else{
                    viewHolder?.setGone(com.chainup.exchange.kk.R.id.rl_phone_layout, false)
                }
                viewHolder?.setText(R.id.tv_mail_title,account)
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.setAccount(account)
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.setValidation(true)
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.setOtypeForEmail(codeType)
                // Mail is configured the same way in type -1 and type 2: account, validation on,
                // codeType, then sendVerify with the account.
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.sendVerify(-1,true,account)
                viewHolder?.setGone(R.id.rl_mail_layout, true)
            }
            0 -> { // google
                viewHolder?.setGone(R.id.rl_google_layout, true)
                viewHolder?.setText(R.id.tv_google_title,context.getString(R.string.google_code))
            }
            1 -> { // phone
                viewHolder?.setGone(com.chainup.exchange.kk.R.id.rl_phone_layout, true)
                viewHolder?.setText(R.id.tv_phone_title,account)
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.setOtypeForPhone(codeType)
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.sendVerify(1)
            }
            2 -> { // mail
                viewHolder?.setGone(R.id.rl_mail_layout, true)
                viewHolder?.setText(R.id.tv_mail_title,account)
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.setAccount(account)
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.setValidation(true)
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.setOtypeForEmail(codeType)
                viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.sendVerify(-1,true,account)
            }
        }

        // The button is enabled from the start, so empty input is caught in the click handler
        // rather than by disabling the button.
        viewHolder?.getView<CommonlyUsedButton>(R.id.tv_confirm)?.isEnable(true)
        viewHolder?.getView<CommonlyUsedButton>(R.id.tv_confirm)?.setListener(object :
            CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {
                // Single-type cases reject an empty code with a toast and return before
                // returnCode, so the listener is not called.
                when (type) {
                    0 -> {
                        if (TextUtils.isEmpty(viewHolder?.getView<ComVerifyView>(R.id.cv_content_google)?.getCode())){
                            ToastUtils.showToast(context.getString(R.string.login_tip_inputCode))
                            return
                        } else {
                            googleCode.element = viewHolder?.getView<ComVerifyView>(R.id.cv_content_google)?.getCode()?:""
                        }
                    }
    
                    1 ->{
                        if (TextUtils.isEmpty(viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.getCode())){
                            ToastUtils.showToast(context.getString(R.string.login_tip_inputCode))
                            return
                        } else {
                            phone.element = viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.getCode()?:""
                        }
                    }
                    2 -> {
                        if (TextUtils.isEmpty(viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.getCode())){
                            ToastUtils.showToast(context.getString(R.string.login_tip_inputCode))
                            return
                        } else {
                            mail.element = viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.getCode()?:""
                        }
                    }
                    -1 -> {
                        // Type -1 has no empty check; each row's code is copied as is, and a null
                        // code becomes "", so a hidden row contributes whatever its view holds.
                        googleCode.element = viewHolder?.getView<ComVerifyView>(R.id.cv_content_google)?.getCode()?:""
                        phone.element = viewHolder?.getView<ComVerifyView>(R.id.cv_content_phone)?.getCode()?:""
                        mail.element = viewHolder?.getView<ComVerifyView>(R.id.cv_content_mail)?.getCode()?:""
                    }
        
                }
                // The order is phone, mail, Google. For a single type, the two refs not written in
                // this click keep the values the caller gave them. For example, with type 0 only
                // googleCode changes.
                listener.returnCode(phone.element,mail.element,googleCode.element)
            }
        })
    }

}
