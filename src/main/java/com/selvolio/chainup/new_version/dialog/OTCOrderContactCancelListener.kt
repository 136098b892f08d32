/*
 * Singleton click handler, with no state, shared by every dialog it is attached to. A click on
 * tv_cancel, taken from com.chainup.exchange.kk.R, dismisses the dialog, and any other id does
 * nothing.
 */
package com.selvolio.chainup.new_version.dialog

import android.view.View

import com.chainup.exchange.kk.R
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener

internal object OTCOrderContactCancelListener :OnViewClickListener{
    override fun onViewClick(viewHolder: BindViewHolder?, view: View, tDialog: TDialog?) {
        when (view.id) {
            R.id.tv_cancel -> tDialog!!.dismiss()

        }
    }

}
