/*
 * Binds a verification dialog that shows the user's email and mobile titles, shows a Google row
 * when googleStatus is 1, and sets up a single phone verify field. On confirm, it checks the
 * required Google and phone codes, stores them in the shared boxes, and returns them with the
 * caller's mail value.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.text.TextUtils
import com.selvolio.chainup.R
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.new_version.view.ComVerifyView
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.util.ToastUtils
import kotlin.jvm.internal.Ref

/**
 * mail is never written here; its element reaches returnCode as the caller set it, while
 * googleCode and phone are written on confirm.
 */
class SecurityForBindPhoneCodeDialogListener(
    private val userInfo: Ref.ObjectRef<UserInfoData>,
    private val context: Context,
    private val codeType: Int,
    private val googleCode: Ref.ObjectRef<String>,
    private val phone: Ref.ObjectRef<String>,
    private val listener: NewDialogUtils.DialogVerifiactionListener,
    private val mail: Ref.ObjectRef<String>
) : OnBindViewListener {
    /**
     * Only the phone verify field is configured. Its setup and sendVerify(1) run regardless of
     * isOpenMobileCheck(), but the click requires its code only when that check is 1.
     */
    override fun bindView(viewHolder: BindViewHolder?) {
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.ce_account, false)
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.v_line, false)
        // The mail row is hidden, so no mail code is collected, though its title text is still
        // set.
        viewHolder?.setGone(R.id.rl_mail_layout, false)
         // mail 显示
        viewHolder?.setText(R.id.tv_mail_title, userInfo.element.email)
        //  手机号显示
        viewHolder?.setText(R.id.tv_phone_title, userInfo.element.mobileNumber)
        // 显示google  title设置
        viewHolder?.setText(R.id.tv_google_title, context.getString(R.string.google_code))

        // Only a googleStatus of exactly 1 shows the Google row and makes its code required on
        // confirm.
        if (userInfo.element.googleStatus == 1) {  // google 已绑定
            viewHolder?.setGone(R.id.rl_google_layout, true)
        } else {  // google 未绑定
            viewHolder?.setGone(R.id.rl_google_layout, false)
        }

        // 显示验证码验证
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.rl_phone_layout, true)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.setOtypeForPhone(codeType)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.sendVerify(1)

        (viewHolder?.getView(R.id.tv_confirm) as CommonlyUsedButton?)?.isEnable(true)
        (viewHolder?.getView(R.id.tv_confirm) as CommonlyUsedButton?)?.setListener(object :
            CommonlyUsedButton.OnBottonListener {
            // Empty required codes show a toast and stop before returnCode is called.
            override fun bottonOnClick() {

                //google验证
                if (userInfo.element.googleStatus == 1) {
                    // A null from a missing view counts as empty, so it shows the toast and stops
                    // the click.
                    val googleCodeTemp: String? = (viewHolder?.getView(R.id.cv_content_google) as ComVerifyView?)?.getCode()
                    if (TextUtils.isEmpty(googleCodeTemp)) {
                        ToastUtils.showToast(context.getString(R.string.toast_no_mobile_code))
                        return
                    } else {
                        googleCode.element = (viewHolder?.getView(R.id.cv_content_google) as ComVerifyView?)?.getCode() ?: ""
                    }
                }
                //手机验证
                if (userInfo.element.isOpenMobileCheck() == 1) {  // 手机已经绑定
                    // When mobile check is not 1, this block is skipped and phone.element keeps
                    // its prior value.
                    val contactNumberListCodeTemp: String? = (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.getCode()
                    if (TextUtils.isEmpty(contactNumberListCodeTemp)) { // 手机已经绑定，但是验证框里面为空
                        ToastUtils.showToast(context.getString(R.string.toast_no_mobile_code))
                        return
                    } else {
                        phone.element = (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.getCode()
                            ?: ""
                    }
                }

                // The argument order is phone, mail, then Google. A check that was skipped passes
                // the box's earlier contents.
                listener.returnCode(phone.element,mail.element,googleCode.element)

            }

        })

    }
}
