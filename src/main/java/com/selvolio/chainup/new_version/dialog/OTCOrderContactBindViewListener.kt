/*
 * Fills a contact dialog with a phone number and an email address and makes the number text
 * tappable. A tap on the number calls ScreenShotUtil.diallPhone with the stored context and
 * number, then notifies the optional DialogBottomListener through sendConfirm. The dialog's
 * content is set only from the two strings passed to the constructor.
 */
package com.selvolio.chainup.new_version.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.utils.ScreenShotUtil

internal class OTCOrderContactBindViewListener(
    private val numberContent: String,
    private val emailContent: String,
    private val context: Context,
    private val listener: NewDialogUtils.DialogBottomListener?
) : OnBindViewListener {

    override fun bindView(viewHolder: BindViewHolder?) {

        // setGone is called only when a value is empty and the holder is non-null; a non-empty
        // value leaves its row's visibility as the layout has it.
        if (numberContent.isEmpty() && viewHolder != null) {
            viewHolder.setGone(R.id.tv_number_layout, false)
        }
        if (emailContent.isEmpty() && viewHolder != null) {
            viewHolder.setGone(R.id.tv_email_layout, false)
        }

        viewHolder?.setText(R.id.tv_number_content, numberContent)
        viewHolder?.setText(R.id.tv_email_content, emailContent)

        // Only the number text gets a click handler; the email text stays passive. A null holder
        // or a missing view skips this step silently.
        viewHolder?.getView<TextView>(R.id.tv_number_content)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                ScreenShotUtil.diallPhone(context, numberContent)
                listener?.sendConfirm()

            }
        })

    }
}
