/*
 * Shared click handler for list dialogs that dismisses the dialog when its cancel view is tapped.
 */
package com.selvolio.chainup.new_version.dialog

import android.view.View
import com.chainup.exchange.kk.R
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnViewClickListener

internal object ListDialogCancelClickListener : OnViewClickListener {
    override fun onViewClick(viewHolder: BindViewHolder?, view: View?, tDialog: TDialog?) {
        // Any other view id, or a null view, falls through and does nothing.
        when (view?.id) {
            R.id.tv_cancel -> {
                tDialog?.dismiss()
            }
        }
    }
}
