/*
 * Implements the bottom-dialog listener with an empty confirm handler, so confirming does nothing
 * here.
 */
package com.selvolio.chainup.new_version.fragment

import com.selvolio.chainup.new_version.dialog.NewDialogUtils

class ContractBottomDialogListener: NewDialogUtils.DialogBottomListener {

    override fun sendConfirm() {
    }
}
