/*
 * Fills a TDialog layout as a single-password prompt and hands the typed password back to the
 * caller. bindView sets the title, hides every verification row except the password row, and uses
 * content as the field's hint. When the confirm button is clicked, it reads the field and rejects
 * empty input with a toast. Otherwise it writes the text into the shared pwd holder and then
 * passes it to the listener.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.text.TextUtils
import com.chainup.exchange.kk.R
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.new_version.view.PwdSettingView
import com.selvolio.chainup.util.ToastUtils
import kotlin.jvm.internal.Ref

/**
 * pwd is a mutable holder owned by the caller, so the value written on confirm is visible to the
 * caller as well as passed to returnContent.
 */
internal class PwdEdittextDialogBindViewListener(
    private val title: String,
    private val content: String,
    private val context: Context,
    private val pwd: Ref.ObjectRef<String>,
    private val listener: NewDialogUtils.DialogBottomPwdListener
) : OnBindViewListener {
    /**
     * A callback for init view
     *
     * @param viewHolder BindViewHolder object
     */
    override fun bindView(viewHolder: BindViewHolder?) {
        viewHolder?.setText(R.id.tv_title, title)
        // Passing true shows a row and false hides it, so only rl_pwd_layout stays visible here.
        viewHolder?.setGone(com.selvolio.chainup.R.id.tv_pwd_title,false)
        viewHolder?.setGone(com.selvolio.chainup.R.id.rl_pwd_layout,true)
        viewHolder?.setGone(com.selvolio.chainup.R.id.rl_google_layout,false)
        viewHolder?.setGone(R.id.rl_phone_layout,false)
        viewHolder?.setGone(com.selvolio.chainup.R.id.rl_mail_layout,false)
        viewHolder?.setGone(R.id.ce_account,false)
        viewHolder?.setGone(R.id.v_line,false)
        val session: PwdSettingView? = viewHolder?.getView(R.id.pwd_login_pwd)
        session?.setHintEditText(content)

        val button: CommonlyUsedButton? = viewHolder?.getView(com.selvolio.chainup.R.id.tv_confirm)

        button?.isEnable(true)
        button?.setListener(object : CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {

                val current: PwdSettingView? = viewHolder?.getView(R.id.pwd_login_pwd)
                val newPwd = current?.text
                // Empty or null text returns early, so pwd is not changed and the listener is not
                // called.
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtils.showToast(context.getString(com.selvolio.chainup.R.string.register_tip_inputPassword))
                    return
                } else {
                    pwd.element = viewHolder?.getView<PwdSettingView>(R.id.pwd_login_pwd)?.text ?: ""
                }

                listener.returnContent(pwd.element)

            }
        })

    }
}
