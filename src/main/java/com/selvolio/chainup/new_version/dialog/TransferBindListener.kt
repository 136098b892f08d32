/*
 * Fills a one- or two-button message dialog from the constructor values when the dialog binds its
 * views. The title appears only when non-empty, while content is always set. In single mode
 * tv_cancel is hidden and only tv_confirm_btn is labelled; otherwise both buttons get text.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.text.TextUtils
import com.chainup.exchange.kk.R
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener

internal class TransferBindListener(
    private val title: String?,
    private val isSingle: Boolean,
    private val cancelTitle: String?,
    private val context: Context,
    private val confrimTitle: String,
    private val content: String?
) : OnBindViewListener {

    override fun bindView(holder: BindViewHolder?) {
        if (!TextUtils.isEmpty(title)) {
            holder?.setGone(R.id.tv_title, true)
            holder?.setText(R.id.tv_title, title)
        }
        if (isSingle) {
            holder?.setGone(R.id.tv_cancel,false)
            // cancelTitle labels tv_confirm_btn, falling back to the common confirm string when it
            // is null or empty.
            if (!TextUtils.isEmpty(cancelTitle)) {
                holder?.setText(com.selvolio.chainup.R.id.tv_confirm_btn,cancelTitle)
            } else {
                holder?.setText(com.selvolio.chainup.R.id.tv_confirm_btn,context.getString(com.selvolio.chainup.R.string.common_text_btnConfirm))
            }
        } else {
            // The default cancel string is set first, so an empty confrimTitle leaves it in place,
            // and a non-empty one overwrites it on the next line.
            holder?.setText(R.id.tv_cancel,context.getString(com.selvolio.chainup.R.string.common_text_btnCancel))
            if (confrimTitle.isNotEmpty()) {
                holder?.setText(R.id.tv_cancel,confrimTitle)
            }
            if (!TextUtils.isEmpty(cancelTitle)) {
                holder?.setText(com.selvolio.chainup.R.id.tv_confirm_btn,cancelTitle)
            } else {
                holder?.setText(com.selvolio.chainup.R.id.tv_confirm_btn,context.getString(com.selvolio.chainup.R.string.common_text_btnConfirm))
            }
        }
        holder?.setText(R.id.tv_content,content)
    }

}
