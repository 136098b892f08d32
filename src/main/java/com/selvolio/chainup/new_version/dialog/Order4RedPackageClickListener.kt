/*
 * Confirm calls sendConfirm on the listener and then dismisses the dialog. Cancel only dismisses,
 * and clicks on any other view are ignored.
 */
package com.selvolio.chainup.new_version.dialog

import android.view.View
import com.chainup.exchange.kk.R
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener

class Order4RedPackageClickListener(private val listener: NewDialogUtils.DialogBottomListener) : OnViewClickListener {

    override fun onViewClick(holder: BindViewHolder, view: View, dialog: TDialog) {
        when (view.id) {
            com.selvolio.chainup.R.id.tv_confirm ->{
                // The listener is called before the dialog is dismissed.
                listener.sendConfirm()
                dialog?.dismiss()
            }
            R.id.tv_cancel -> // 取消
                dialog.dismiss()
        }
    }


}
