/*
 * Binds the dialog for changing the bound email and, on confirm, collects the entered codes into
 * shared reference boxes before handing them to the change-email listener. During binding, the
 * titles are filled from userInfo and newEmail. The Google and phone rows are shown or hidden from
 * googleStatus and isOpenMobileCheck(). Three ComVerifyView fields are set up, and only the one
 * bound to the new email also gets the address and country code. The confirm click reads the
 * fields in a fixed order (Google, phone, new email, old email) and calls returnCode once every
 * required check passes.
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
 * The ObjectRef parameters are boxes shared with the caller. The click handler writes codes into
 * their element fields, so the caller can read them afterwards, and a box keeps its earlier value
 * unless the handler overwrites it.
 */
class SecurityForBindEmailDialogListener(
    private val userInfo: Ref.ObjectRef<UserInfoData>,
    private val newEmail: String?,
    private val context: Context,
    private val codeType: Int,
    private val countryCode: String?,
    private val googleCode: Ref.ObjectRef<String>,
    private val phone: Ref.ObjectRef<String>,
    private val newEmailcode: Ref.ObjectRef<String>,
    private val oldEmail: Ref.ObjectRef<String>,
    private val listener: NewDialogUtils.DialogReturnChangeEmail
) : OnBindViewListener {
    /**
     * Only configures views and installs the confirm listener; no code is read here, since all
     * reading happens in the click handler.
     */
    override fun bindView(viewHolder: BindViewHolder?) {
        // Every call goes through viewHolder?, so with a null holder the whole bind does nothing
        // and no listener is installed.
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.ce_account, false)
        viewHolder?.setGone(R.id.rl_new_email_layout, true)
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.v_line, false)

        // 显示手机号
        viewHolder?.setText(R.id.tv_mail_title, userInfo.element.mobileNumber)


        // 显示新邮箱
        viewHolder?.setText(R.id.tv_phone_title, newEmail)
        // 旧邮箱显示
        viewHolder?.setText(R.id.tv_new_email_title, userInfo.element.email)

        // 显示google  title设置
        viewHolder?.setText(R.id.tv_google_title, context.getString(R.string.google_code))
        // Only a googleStatus of exactly 1 counts as bound. Any other value hides the row, and the
        // click handler uses the same test to decide whether a Google code is required.
        if (userInfo.element.googleStatus == 1) {  // google 已绑定
            viewHolder?.setGone(R.id.rl_google_layout, true)
        } else {  // google 未绑定
            viewHolder?.setGone(R.id.rl_google_layout, false)
        }

        // 显示验证码
        if (userInfo.element.isOpenMobileCheck() == 1) {  // 手机已经绑定
            // With mobile check at 1, the field in rl_mail_layout is set up for the phone, and
            // sendVerify(1) is called on it at bind time.
            viewHolder?.setGone(R.id.rl_mail_layout, true)
            (viewHolder?.getView(R.id.cv_content_mail) as ComVerifyView?)?.setOtypeForPhone(codeType)
            (viewHolder?.getView(R.id.cv_content_mail) as ComVerifyView?)?.sendVerify(1)
        } else {  // 手机没有绑定
            // With mobile check off, the row is hidden, and the click also skips the phone code,
            // so phone.element keeps its prior value.
            viewHolder?.setGone(R.id.rl_mail_layout, false)
        }

        // 显示验证码
        // 旧邮箱验证
        viewHolder?.setGone(R.id.rl_new_email_layout, true)
        (viewHolder?.getView(R.id.cv_content_new_email) as ComVerifyView?)?.setOtypeForEmail(codeType)
        (viewHolder?.getView(R.id.cv_content_new_email) as ComVerifyView?)?.setValidation(false)
        (viewHolder?.getView(R.id.cv_content_new_email) as ComVerifyView?)?.sendVerify(-1)
        // 显示验证码
        // 新邮箱验证
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.rl_phone_layout, true)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.setOtypeForEmail(codeType)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.setAccount(newEmail)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.setCountry(countryCode)
        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.setValidation(true)

        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.sendVerify(-1, true, newEmail)


        (viewHolder?.getView(R.id.tv_confirm) as CommonlyUsedButton?)?.isEnable(true)
        (viewHolder?.getView(R.id.tv_confirm) as CommonlyUsedButton?)?.setListener(object :
            CommonlyUsedButton.OnBottonListener {
            // Each code is read at click time. An empty required code shows a toast and stops the
            // click before the listener fires.
            override fun bottonOnClick() {

                //google验证
                if (userInfo.element.googleStatus == 1) {
                    // TextUtils.isEmpty treats null and "" alike, so a missing view or holder also
                    // stops the click with the toast.
                    val googleCodeTemp: String? =
                        (viewHolder?.getView(R.id.cv_content_google) as ComVerifyView?)?.getCode()
                    if (TextUtils.isEmpty(googleCodeTemp)) {
                        ToastUtils.showToast(context.getString(R.string.toast_no_mobile_code))
                        return
                    } else {
                        // The code is read a second time for storing; the "" fallback only matters
                        // if that second read returns null.
                        googleCode.element =
                            (viewHolder?.getView(R.id.cv_content_google) as ComVerifyView?)?.getCode() ?: ""
                    }
                }
                //手机验证
                if (userInfo.element.isOpenMobileCheck() == 1) {  // 手机已经绑定
                    val contactNumberListCodeTemp: String? =
                        (viewHolder?.getView(R.id.cv_content_mail) as ComVerifyView?)?.getCode()
                    // This code is read from cv_content_mail, the field that was set up for the
                    // phone at bind time.
                    if (TextUtils.isEmpty(contactNumberListCodeTemp)) { // 手机已经绑定，但是验证框里面为空
                        ToastUtils.showToast(context.getString(R.string.toast_no_mobile_code))
                        return
                    } else {
                        phone.element = (viewHolder?.getView(R.id.cv_content_mail) as ComVerifyView?)?.getCode() ?: ""
                    }
                }

                //新邮箱验证
                val mobileCodeTemp: String? =
                    (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.getCode()
                // The new-email code is not required here. An empty field leaves
                // newEmailcode.element untouched, so if a user enters 123456, confirms, then
                // clears the field and confirms again, 123456 is still passed on.
                if (!TextUtils.isEmpty(mobileCodeTemp)) {
                    newEmailcode.element =
                        (viewHolder?.getView(R.id.cv_content_phone) as ComVerifyView?)?.getCode() ?: ""
                }

                //旧邮箱验证
                val emailCodeTemp: String? =
                    (viewHolder?.getView(R.id.cv_content_new_email) as ComVerifyView?)?.getCode()
                // The same rule holds for the field whose value goes to the oldEmail box: only a
                // non-empty code replaces the stored value.
                if (!TextUtils.isEmpty(emailCodeTemp)) {
                    oldEmail.element = (viewHolder?.getView(R.id.cv_content_new_email) as ComVerifyView?)?.getCode() ?: ""
                }


                // All four arguments come from the boxes, not the local reads. For example, with
                // googleStatus 0 the Google argument is whatever the caller put in googleCode.
                listener.returnCode(phone.element, oldEmail.element, newEmailcode.element, googleCode.element)

            }

        })

    }
}
