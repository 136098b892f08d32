/*
 * Click handler for a two-button dialog. tv_cancel, taken from com.chainup.exchange.kk.R, only
 * dismisses it. tv_goto_set, taken from com.selvolio.chainup.R, calls sendConfirm and then
 * dismisses, and other ids fall through untouched.
 */
package com.selvolio.chainup.new_version.dialog

import android.view.View

import com.chainup.exchange.kk.R
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener

//安全设置
internal class OTCTradingNickSecurityClickListener(
    private val listener: NewDialogUtils.DialogBottomListener
) : OnViewClickListener {
    override fun onViewClick(viewHolder: BindViewHolder?, view: View, tDialog: TDialog?) {
        when (view.id) {
            // The dialog is dereferenced with !!, so a null dialog throws NullPointerException
            // here.
            R.id.tv_cancel -> tDialog!!.dismiss()
            com.selvolio.chainup.R.id.tv_goto_set -> {
                listener.sendConfirm()
                tDialog!!.dismiss()
            }
        }
    }
}
