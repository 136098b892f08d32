/*
 * Click handler for the permissions dialog. tv_cancel, taken from com.chainup.exchange.kk.R,
 * dismisses the dialog. tv_goto_set, taken from com.selvolio.chainup.R, calls the listener's
 * sendConfirm and then dismisses. Any other clicked id is ignored by the when.
 */
package com.selvolio.chainup.new_version.dialog

import android.view.View

import com.chainup.exchange.kk.R
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener

internal class OTCTradingPermissionsClickListener(
    private val listener: NewDialogUtils.DialogBottomListener
) : OnViewClickListener {

    /**
     * onViewClick:(权限设置)
     */
    override fun onViewClick(
        viewHolder: BindViewHolder?,
        view: View,
        tDialog: TDialog?
    ) {
        when (view.id) {
            R.id.tv_cancel -> tDialog!!.dismiss()
            com.selvolio.chainup.R.id.tv_goto_set -> {
                // The callback runs while the dialog is still showing; dismiss follows only if
                // sendConfirm returns normally.
                listener.sendConfirm()
                tDialog!!.dismiss()
            }
        }
    }
}
