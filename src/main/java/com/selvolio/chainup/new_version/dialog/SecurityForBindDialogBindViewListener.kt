/*
 * Fills a TDialog layout that collects the verification codes the user's account requires and
 * returns them to a listener. bindView shows the Google row when googleStatus is 1 and the phone
 * row when isOpenMobileCheck is 1. It shows the mail row only when type is 0 and an email exists,
 * and it starts the phone and mail code views as it shows them. The confirm click re-checks the
 * same conditions, writes each entered code into the caller-owned Ref holders, and calls
 * returnCode with all three.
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
 * The Ref holders are shared with the caller, and any holder that no step writes keeps whatever
 * value the caller put in it.
 */
internal class SecurityForBindDialogBindViewListener(
    private val userInfo: Ref.ObjectRef<UserInfoData>,
    private val context: Context,
    private val codeType: Int,
    private val type: Int,
    private val googleCode: Ref.ObjectRef<String>,
    private val phone: Ref.ObjectRef<String>,
    private val mail: Ref.ObjectRef<String>,
    private val listener: NewDialogUtils.DialogVerifiactionListener
) : OnBindViewListener {
    /**
     * A callback for init view
     *
     * @param viewHolder BindViewHolder object
     */
    override fun bindView(viewHolder: BindViewHolder?) {
        viewHolder?.setGone(R.id.ce_account,false)
        viewHolder?.setGone(R.id.v_line,false)
        viewHolder?.setText(com.selvolio.chainup.R.id.tv_mail_title, userInfo.element.email)
        viewHolder?.setText(com.selvolio.chainup.R.id.tv_phone_title, userInfo.element.mobileNumber)
        viewHolder?.setText(com.selvolio.chainup.R.id.tv_google_title, context.getString(com.selvolio.chainup.R.string.google_code))


        // The row is shown only for a status of exactly 1, and any other value hides it.
        if (userInfo.element.googleStatus == 1) {
            viewHolder?.setGone(com.selvolio.chainup.R.id.rl_google_layout,true)
        } else {
            viewHolder?.setGone(com.selvolio.chainup.R.id.rl_google_layout,false)
        }

        if (userInfo.element.isOpenMobileCheck == 1) { // 展示手机
            viewHolder?.setGone(R.id.rl_phone_layout,true)

            val cvPhone: ComVerifyView? = viewHolder?.getView(com.selvolio.chainup.R.id.cv_content_phone)

            // Both calls run at bind time, before the user presses anything, and codeType is
            // applied to the view before sendVerify is called.
            cvPhone?.setOtypeForPhone(codeType)
            cvPhone?.sendVerify(1)
        } else {
            viewHolder?.setGone(R.id.rl_phone_layout,false)
        }

        // Mail is considered only when type is 0; for any other type the mail row is hidden even
        // if an email exists.
        if (type == 0) {
            if (!TextUtils.isEmpty(userInfo.element.email)) { // 展示邮箱

                viewHolder?.setGone(com.selvolio.chainup.R.id.rl_mail_layout,true)

                val cvMail: ComVerifyView? = viewHolder?.getView(com.selvolio.chainup.R.id.cv_content_mail)

                cvMail?.setOtypeForEmail(codeType)
                cvMail?.sendVerify(-1)
            } else {
                viewHolder?.setGone(com.selvolio.chainup.R.id.rl_mail_layout,false)
            }
        } else {
            viewHolder?.setGone(com.selvolio.chainup.R.id.rl_mail_layout,false)
        }

        val button: CommonlyUsedButton? = viewHolder?.getView(com.selvolio.chainup.R.id.tv_confirm)

        button?.isEnable(true)
        button?.setListener(object : CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {

                // The same conditions used in bindView are read again at click time, so only the
                // rows they select are checked.
                if (userInfo.element.googleStatus == 1) {
                    val current: ComVerifyView? = viewHolder?.getView(com.selvolio.chainup.R.id.cv_content_google)
                    val googleCodeStr = current?.code
                    // An empty Google code stops here with a toast, before the phone code is read,
                    // so the listener is not called.
                    if (TextUtils.isEmpty(googleCodeStr)) {
                        ToastUtils.showToast(context.getString(com.selvolio.chainup.R.string.toast_no_mobile_code))
                        return
                    } else {
                        googleCode.element = viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_google)?.code ?: ""
                    }
                }

                // If the mobile check is off, phone.element is left untouched and its earlier
                // value is still passed on.
                if (userInfo.element.isOpenMobileCheck == 1) { // 展示手机
                    val current: ComVerifyView? = viewHolder?.getView(com.selvolio.chainup.R.id.cv_content_phone)
                    val phoneCodeStr = current?.code
                    if (TextUtils.isEmpty(phoneCodeStr)) {
                        ToastUtils.showToast(context.getString(com.selvolio.chainup.R.string.toast_no_mobile_code))
                        return
                    } else {
                        phone.element = viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_phone)?.code ?: ""
                    }
                }

                if (type == 0) {
                    if (!TextUtils.isEmpty(userInfo.element.email)) { // 展示邮箱

                        val current: ComVerifyView? = viewHolder?.getView(com.selvolio.chainup.R.id.cv_content_mail)
                        val email = current?.code
                        // An empty mail code does not block confirmation; in that case
                        // mail.element keeps its previous value.
                        if (!TextUtils.isEmpty(email)) {
                            mail.element = viewHolder?.getView<ComVerifyView>(com.selvolio.chainup.R.id.cv_content_mail)?.code ?: ""
                        }

                    }
                }

                // For example, with Google on, mobile check off and type 1, only googleCode is
                // written, and phone and mail pass through unchanged.
                listener.returnCode(phone.element,mail.element,googleCode.element)

            }
        })
    }
}
