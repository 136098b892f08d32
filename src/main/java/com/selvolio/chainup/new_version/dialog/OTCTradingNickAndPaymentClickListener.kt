/*
 * Click handler for a two-button dialog. tv_cancel, taken from com.chainup.exchange.kk.R, only
 * dismisses the dialog. tv_goto_set, taken from com.selvolio.chainup.R, calls sendConfirm and then
 * dismisses, and other ids are ignored.
 */
package com.selvolio.chainup.new_version.dialog

import android.view.View

import com.chainup.exchange.kk.R
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener

internal class OTCTradingNickAndPaymentClickListener(
    private val listener: NewDialogUtils.DialogBottomListener
) : OnViewClickListener {
    override fun onViewClick(
        viewHolder: BindViewHolder?,
        view: View,
        tDialog: TDialog?
    ) {
        when (view.id) {
            R.id.tv_cancel -> tDialog!!.dismiss()
            com.selvolio.chainup.R.id.tv_goto_set -> {
                // sendConfirm runs before dismiss, so if it throws, the dialog stays open.
                listener.sendConfirm()
                tDialog!!.dismiss()
            }
        }
    }
}
