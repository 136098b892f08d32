/*
 * Fills a confirm-style dialog with an optional title, the body text and one or two button labels.
 * In single mode the cancel view is hidden and only tv_confirm_btn is labelled. In two-button mode
 * the cancel view gets a label as well.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.text.TextUtils
import com.chainup.exchange.kk.R
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener

internal class DialogBindView(
    var title: String,//标题 
    var isSingle: Boolean,
    var cancelTitle: String,
    var context: Context,
    var confrimTitle: String,
    var content: String
) : OnBindViewListener {
    override fun bindView(holder: BindViewHolder?) {
        // The title view is made visible only when a title is given. Otherwise its visibility is
        // left as the layout sets it.
        val flag = !TextUtils.isEmpty(title)
        if (flag) {
            holder?.setGone(R.id.tv_title, true)
            holder?.setText(R.id.tv_title, title)
        }
        if (isSingle) {
            //单按钮
            holder?.setGone(R.id.tv_cancel, false)
            // tv_confirm_btn shows cancelTitle when that is non-empty, and the default confirm
            // string otherwise. Both branches use the same rule.
            if (!TextUtils.isEmpty(cancelTitle)) {
                holder?.setText(com.selvolio.chainup.R.id.tv_confirm_btn, cancelTitle)
            } else {
                holder?.setText(
                    com.selvolio.chainup.R.id.tv_confirm_btn,
                    context.getString(com.selvolio.chainup.R.string.common_text_btnConfirm)
                )
            }
        } else {
            //双按钮
            holder?.setText(R.id.tv_cancel, context.getString(com.selvolio.chainup.R.string.common_text_btnCancel))
            // In two-button mode tv_cancel first gets the default cancel string. A non-empty
            // confrimTitle then replaces it; for example, "Later" shows "Later", while "" keeps
            // the default.
            if (confrimTitle.isNotEmpty()){
                holder?.setText(R.id.tv_cancel, confrimTitle)
            } 
            if (!TextUtils.isEmpty(cancelTitle)) {
                holder?.setText(com.selvolio.chainup.R.id.tv_confirm_btn, cancelTitle)
            } else {
                holder?.setText(
                    com.selvolio.chainup.R.id.tv_confirm_btn,
                    context.getString(com.selvolio.chainup.R.string.common_text_btnConfirm)
                )
            }
        }
        holder?.setText(R.id.tv_content, content)
    }
}
