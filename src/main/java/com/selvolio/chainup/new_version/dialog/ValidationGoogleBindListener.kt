/*
 * Shows the dialog with only the Google code section visible, and reports the entered code through
 * listener when the confirm button is tapped. The phone, mail and account parts of the same layout
 * are hidden first. The shared googleCode holder is written before returnCode runs, so the caller
 * can also read it from the Ref afterwards.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.text.TextUtils
import com.selvolio.chainup.R
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.new_version.view.ComVerifyView
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.util.ToastUtils
import kotlin.jvm.internal.Ref

//谷歌验证时的动态码显示
internal class ValidationGoogleBindListener(
    private val context: Context,
    private val googleCode: Ref.ObjectRef<String>,
    private val listener: NewDialogUtils.DialogValidationGoogleListener
) : OnBindViewListener {

    override fun bindView(viewHolder: BindViewHolder?) {
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.ce_account, false)
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.v_line, false)
        viewHolder?.setGone(R.id.rl_google_layout, false)
        viewHolder?.setGone(com.chainup.exchange.kk.R.id.rl_phone_layout, false)
        viewHolder?.setGone(R.id.rl_mail_layout, false)

        viewHolder?.setText(R.id.tv_google_title, context.getString(R.string.google_code))
        viewHolder?.setGone(R.id.rl_google_layout, true)


        // The button is enabled from the start. An empty code is caught in the click handler,
        // which shows a toast and returns without touching googleCode or calling listener.
        viewHolder?.getView<CommonlyUsedButton>(R.id.tv_confirm)?.isEnable(true)
        viewHolder?.getView<CommonlyUsedButton>(R.id.tv_confirm)?.setListener(object :
            CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {
                val code = viewHolder?.getView<ComVerifyView>(R.id.cv_content_google)?.getCode()
                // 验证弹框逻辑
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(context.getString(R.string.toast_no_mobile_code))
                    return
                } else {
                    // A missing view yields an empty string rather than null.
                    googleCode.element =
                        viewHolder?.getView<ComVerifyView>(R.id.cv_content_google)?.getCode() ?: ""
                }
                // Runs only when a code was entered, so the listener receives the current value.
                listener.returnCode(googleCode.element)
            }
        })
    }
}
