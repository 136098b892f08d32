/*
 * Sets up a verification dialog for binding a new phone number and collects the codes the user
 * types into it. bindView fills the titles from the current user data and the new number, sets
 * which rows are used, prepares the new-number verify view and wires the confirm button. On click,
 * the entered codes are written into the shared Ref holders and passed to the listener, so the
 * caller sees them both through the callback and through its own Refs.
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
 * Binds the security verification dialog shown when binding a new phone number.
 */
class SecurityBindPhoneViewListener (private var userInfo: Ref.ObjectRef<Any>,
                                    private  var newphone: String, private  var context:Context,
                                    private  var codeType: Int,private  var countryCode: String,
                                     private var googleCode: Ref.ObjectRef<Any?>,
                                     private var phone: Ref.ObjectRef<Any?>,
                                     private var listener: NewDialogUtils.DialogVerifiactionListener?,
                                     private var mail: Ref.ObjectRef<Any?>):
    OnBindViewListener {
    override fun bindView(viewHolder: BindViewHolder?) {
        viewHolder?.setGone(R.id.ce_account, false)
        viewHolder?.setGone(R.id.v_line, false)
        // The row named mail is titled with the user's current mobile number, while the phone row
        // is titled with the number being bound.
        viewHolder?.setText(R.id.tv_mail_title,(userInfo.element as UserInfoData).mobileNumber)
        viewHolder?.setText(R.id.tv_phone_title,newphone)
        viewHolder?.setText(R.id.tv_google_title,context.getString(R.string.google_code))
        // The Google row follows googleStatus: the flag passed is true only when it equals 1, so
        // googleStatus 0 gives false.
        if((userInfo.element as UserInfoData).googleStatus ==1) {
            viewHolder?.setGone(R.id.rl_google_layout, true)
        }else {
            viewHolder?.setGone(R.id.rl_google_layout, false)
        }
        viewHolder?.setGone(R.id.rl_mail_layout, false)
        // Only the phone verify row gets true here, and its view is given code type, account and
        // country before sendVerify runs at bind time.
        viewHolder?.setGone(R.id.rl_phone_layout, true)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.setOtypeForPhone(codeType)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.setAccount(newphone)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.setCountry(countryCode)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.sendVerify(1,true,newphone)
        (viewHolder?.getView(R.id.tv_confirm) as CommonlyUsedButton?)?.isEnable(true)
        (viewHolder?.getView(R.id.tv_confirm) as CommonlyUsedButton?)?.setListener(object : CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {
                // The Google code is checked only when googleStatus is 1, matching the row chosen
                // in bindView. An empty entry shows a toast and returns before anything is stored
                // or sent.
                if ((userInfo.element as UserInfoData).googleStatus == 1) {
                    if (TextUtils.isEmpty((viewHolder?.getView(R.id.cv_content_google) as ComVerifyView?)?.getCode())){
                        ToastUtils.showToast(context.getString(R.string.toast_no_mobile_code))
                        return
                    }else {
                        googleCode.element = (viewHolder?.getView(R.id.cv_content_google) as ComVerifyView?)?.getCode().orEmpty()
                    }
                }
                if (TextUtils.isEmpty((viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.getCode())){
                    ToastUtils.showToast(context.getString(R.string.toast_no_mobile_code))
                    return
                }else {
                    phone.element = (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.getCode().orEmpty()
                }
                // mail is never written in this class, so its element is whatever the caller put
                // in the Ref.
                listener?.returnCode(phone.element as String, mail.element as String, googleCode.element as String)
            }
        })
    }
}
