/*
 * Shows a dialog with a title and a single text field that fills the shared nickName ref as the
 * user types. The confirm button is enabled only while that text is non-empty. On confirm, the
 * ref's value goes to the listener. Focus changes on the field are handled by
 * AloneEdittextFocusChangeListener, which is given the underline view.
 */
package com.selvolio.chainup.new_version.dialog

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.chainup.exchange.kk.R
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.new_version.view.CustomizeEditText
import kotlin.jvm.internal.Ref

internal class AloneEdittextDialogBindView(
    var title: String,
    var nickName: Ref.ObjectRef<String>,
    var listener: NewDialogUtils.DialogBottomAloneListener,
) : OnBindViewListener {
    override fun bindView(holder: BindViewHolder?) {
        holder?.setText(R.id.tv_title, title)
        holder?.setGone(com.selvolio.chainup.R.id.rl_google_layout, false)
        holder?.setGone(R.id.rl_phone_layout, false)
        holder?.setGone(com.selvolio.chainup.R.id.rl_mail_layout, false)
        // Only the account field stays visible; the Google, phone and mail rows are hidden.
        holder?.setGone(R.id.ce_account, true)
        var viewName = holder?.getView<CustomizeEditText>(R.id.ce_account)
        var viewLine = holder?.getView<View>(R.id.v_line)
        var confirmView = holder?.getView<CommonlyUsedButton>(com.selvolio.chainup.R.id.tv_confirm)
        viewName?.isFocusable = true;
        viewName?.isFocusableInTouchMode = true;
        // The button starts disabled and is enabled only by a text change. A value already in
        // nickName does not enable it until the user types.
        confirmView?.isEnable(false)

        viewName?.setOnFocusChangeListener(AloneEdittextFocusChangeListener(viewLine))

        viewName?.run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?, start: Int, before: Int, count: Int
                ) {
                    // Every keystroke overwrites nickName, so it always mirrors the field.
                    // Clearing the field sets it to "" and disables the button again.
                    nickName.element = s.toString()
                    if (TextUtils.isEmpty(nickName.element)){
                        confirmView?.isEnable(false)
                    }else{
                        confirmView?.isEnable(true)
                    }
                }
            });
        }

        holder?.getView<CommonlyUsedButton>(com.selvolio.chainup.R.id.tv_confirm)
            ?.setListener(object : CommonlyUsedButton.OnBottonListener {
                override fun bottonOnClick() {
                    // Passes the ref's current value, which is the last text seen by
                    // onTextChanged.
                    listener.returnContent(nickName.element)
                }
            })
    }
}
