/*
 * Click handler for the security dialog. tv_cancel, taken from com.chainup.exchange.kk.R,
 * dismisses it. tv_goto_set, taken from com.selvolio.chainup.R, calls sendConfirm on the required
 * listener and then dismisses. Other ids do nothing.
 */
package com.selvolio.chainup.new_version.dialog

import android.view.View

import com.chainup.exchange.kk.R
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener

internal class OTCTradingSecurityClickListener(
    private val listener: NewDialogUtils.DialogBottomListener
) : OnViewClickListener {


    /**
     * onViewClick:(安全设置)
     */
    override fun onViewClick(
        viewHolder: BindViewHolder?,
        view: View,
        tDialog: TDialog?
    ) {
        when (view.id) {
            R.id.tv_cancel -> tDialog!!.dismiss()
            com.selvolio.chainup.R.id.tv_goto_set -> {
                listener.sendConfirm()
                // A null dialog throws NullPointerException at this !!, after sendConfirm has
                // already run.
                tDialog!!.dismiss()
            }
        }
    }
}
