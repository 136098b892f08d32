/*
 * Handles the dialog's two buttons: tv_cancel only dismisses. tv_confirm_btn calls sendConfirm
 * when there is a listener and the dialog is not single-button, then dismisses in every case.
 */
package com.selvolio.chainup.new_version.dialog

import android.view.View
import com.chainup.exchange.kk.R
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener

internal class DialogViewClickListener (var listener: NewDialogUtils.DialogBottomListener?,isSingle:Boolean) : OnViewClickListener {
    var isSingle: Boolean = isSingle
    override fun onViewClick(holder: BindViewHolder?, view: View, dialog: TDialog) {
        if (view.id == R.id.tv_cancel) {
            dialog.dismiss()
        } else if (view.id == com.selvolio.chainup.R.id.tv_confirm_btn) {
            if (listener != null) {
                // With isSingle true, the confirm button only closes the dialog and the listener
                // is never called.
                if (!isSingle) {
                    listener?.sendConfirm()
                }
            }
            dialog.dismiss()
        }
    }

}
