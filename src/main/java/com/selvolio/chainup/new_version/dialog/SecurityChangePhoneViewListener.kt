/*
 * Sets up a verification dialog for changing the phone number. It asks for a code for the new
 * number and, depending on the user's settings, for the current number and a Google code. bindView
 * reads UserInfoData flags to decide which rows are used, configures the verify views and calls
 * sendVerify on them at bind time. The confirm handler checks the required codes in a fixed order,
 * stores them in the caller's Ref holders and passes them to the listener.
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
import com.selvolio.chainup.util.ToastUtils
import kotlin.jvm.internal.Ref

/**
 * Binds the security verification dialog shown when changing the phone number.
 */
class SecurityChangePhoneViewListener(private var userInfo: Ref.ObjectRef<Any>,
     private  var newphone: String, private  var context: Context,
     private  var codeType: Int, private  var countryCode: String,
     private var googleCode: Ref.ObjectRef<Any?>,
     private var phone: Ref.ObjectRef<Any?>,
     private var mail: Ref.ObjectRef<Any?>, private var listener: NewDialogUtils.DialogVerifiactionListener):
    OnBindViewListener {
    override fun bindView(viewHolder: BindViewHolder?) {
        viewHolder?.setGone(R.id.ce_account, false)
        viewHolder?.setGone(R.id.v_line, false)
        viewHolder?.setText(R.id.tv_mail_title,(userInfo.element as UserInfoData).mobileNumber)
        viewHolder?.setText(R.id.tv_phone_title,newphone)
        viewHolder?.setText(R.id.tv_google_title,context.getString(R.string.google_code))
        if((userInfo.element as UserInfoData).googleStatus ==1) {
            viewHolder?.setGone(R.id.rl_google_layout, true)
        }else {
            viewHolder?.setGone(R.id.rl_google_layout, false)
        }
        // An isOpenMobileCheck value of 1 turns on the row titled with the current mobile number
        // and calls sendVerify(1) on its view. Any other value leaves that row's verify view
        // unconfigured.
        if((userInfo.element as UserInfoData).isOpenMobileCheck==1){
            viewHolder?.setGone(R.id.rl_mail_layout, true)
            (viewHolder?.getView(R.id.cv_content_mail) as ComVerifyView?)?.setOtypeForPhone(codeType)
            (viewHolder?.getView(R.id.cv_content_mail) as ComVerifyView?)?.sendVerify(1)
        }else {
            viewHolder?.setGone(R.id.rl_phone_layout, false)
        }
        // This runs after the branch above, so in both cases this call decides the final state of
        // the phone row.
        viewHolder?.setGone(R.id.rl_phone_layout, true)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.setOtypeForPhone(codeType)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.setAccount(newphone)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.setCountry(countryCode)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.sendVerify(1,false,newphone)
        (viewHolder?.getView(R.id.tv_confirm) as CommonlyUsedButton?)?.isEnable(true)
        (viewHolder?.getView(R.id.tv_confirm) as CommonlyUsedButton?)?.setListener(object : CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {
                // The Google code is required only when googleStatus is 1. An empty entry shows a
                // toast and returns, leaving the phone and mail Refs unchanged.
                if ((userInfo.element as UserInfoData).googleStatus == 1) {
                    if (TextUtils.isEmpty((viewHolder?.getView(R.id.cv_content_google) as ComVerifyView?)?.getCode())){
                        ToastUtils.showToast(context.getString(R.string.toast_no_mobile_code))
                        return
                    }else {
                        googleCode.element = (viewHolder?.getView(R.id.cv_content_google) as ComVerifyView?)?.getCode().orEmpty()
                    }
                }
                // The new-number code is always read, since the phone row is always shown.
                if (TextUtils.isEmpty((viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.getCode())){
                    ToastUtils.showToast(context.getString(R.string.toast_no_mobile_code))
                    return
                }else {
                    phone.element = (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.getCode().orEmpty()
                }
                // The current-number code is optional. If it is empty, for example when
                // isOpenMobileCheck is 0 and nothing was typed, mail keeps whatever the caller
                // stored in it.
                if (!TextUtils.isEmpty((viewHolder?.getView(R.id.cv_content_mail) as ComVerifyView?)?.getCode())){
                    mail.element = (viewHolder?.getView(R.id.cv_content_mail) as ComVerifyView?)?.getCode().orEmpty()
                }
                // Each Ref must already hold a String, or the cast fails; the callback runs only
                // when the required codes were entered.
                listener.returnCode(phone.element as String, mail.element as String, googleCode.element as String)
            }
        })
    }
}
