/*
 * Shows explanation dialogs for the contract account figures. Each public function pairs a title
 * string with its tip string and hands both to show.
 */
package com.selvolio.chainup.treaty.dialog

import android.content.Context
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.dialog.NewDialogUtils

/**
 * What each figure of the contract account means, in a one-button dialog titled with the figure.
 */
object ContractDialog {

    /**
     * Resolves both string resources with the given context and opens NewDialogUtils' single
     * dialog, with the tip as its body and the figure's name as its title.
     */
    private fun show(context: Context, title: Int, content: Int) =
            NewDialogUtils.showSingleDialog(context, context.getString(content), null, title = context.getString(title))

    /**
     * The entries differ only in their pair of resource ids, so adding a figure means adding one
     * more such line.
     */
    fun showDialog4AccountBalance(context: Context) = show(context, R.string.contract_text_accountBalance, R.string.contract_tip_accountBalance)

    fun showDialog4AccountRights(context: Context) = show(context, R.string.contract_text_accountRights, R.string.contract_tip_accountRights)

    fun showDialog4AvailableBalance(context: Context) = show(context, R.string.contract_text_availableBalance, R.string.contract_tip_availableBalance)

    fun showDialog4UnrealisedPNL(context: Context) = show(context, R.string.contract_text_unrealisedPNL, R.string.contract_tip_unrealisedPNL)

    fun showDialog4PositionMarginL(context: Context) = show(context, R.string.contract_text_positionMargin, R.string.contract_tip_positionMargin)

    fun showDialog4OrderMargin(context: Context) = show(context, R.string.contract_text_orderMargin, R.string.contract_tip_orderMargin)
}
