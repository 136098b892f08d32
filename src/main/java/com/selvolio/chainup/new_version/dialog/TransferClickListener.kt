/*
 * Handles taps on the transfer dialog's two buttons. Both buttons close the dialog after an
 * optional callback, and a null listener just dismisses it.
 */
package com.selvolio.chainup.new_version.dialog

import android.view.View
import com.chainup.exchange.kk.R
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener

internal class TransferClickListener(
    private val listener: NewDialogUtils.DialogTransferBottomListener?,
    private val isSingle: Boolean
) : OnViewClickListener {

    override fun onViewClick(holder: BindViewHolder, view: View, dialog: TDialog) {
        when (view.id) {
            R.id.tv_cancel -> {
                if (listener != null) {
                    listener.showCancel()
                }
                dialog.dismiss()
            }
            com.selvolio.chainup.R.id.tv_confirm_btn,
            -> {
                // In single mode the confirm tap only dismisses, so sendConfirm runs only in the
                // two-button layout.
                if (listener != null && !isSingle) {
                    listener.sendConfirm()
                }
                dialog.dismiss()
            }
        }
    }
}
