/*
 * Binds each contract cash-flow transaction to a row of the item_hold_contract_adapter layout,
 * reusing its three ComTitleValueView cells to show amount, type and account balance. convert runs
 * once for each row shown, relabels each cell's top text and sets its bottom value and colour, so
 * every bind rewrites all fields a recycled view may still hold.
 */
package com.selvolio.chainup.treaty.adapter

import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.treaty.ComTitleValueView
import com.selvolio.chainup.treaty.bean.ContractCashFlowBean
import com.selvolio.chainup.util.BigDecimalUtils

open class HistoryTradingAdapter(data: ArrayList<ContractCashFlowBean.Transactions>) :
    BaseQuickAdapter<ContractCashFlowBean.Transactions, BaseViewHolder>(R.layout.item_hold_contract_adapter, data) {

    override fun convert(helper: BaseViewHolder?, item: ContractCashFlowBean.Transactions?) {
        // A missing ctimeL falls back to 0L before being formatted with the yyyy-MM-dd HH:mm:ss
        // pattern.
        helper?.setText(
            R.id.tv_time, DateUtils.longToString(
                "yyyy-MM-dd HH:mm:ss",
                item?.ctimeL ?: 0L
            )
        )
        helper?.setText(R.id.tv_coin_name, item?.address)
        // The cell whose id names open interest shows the amount, and its label always carries a
        // fixed "(BTC)" suffix whatever the row's address.
        helper?.getView<ComTitleValueView>(R.id.cvv_open_interest)?.setTopText(mContext.getString(R.string.journalAccount_text_amount) + "(BTC)")
        helper?.getView<ComTitleValueView>(R.id.cvv_open_interest)?.setBottom(BigDecimalUtils.showSNormal("${item?.amountStr}"))
        helper?.getView<ComTitleValueView>(R.id.cvv_open_interest)?.setTopParams()
        helper?.getView<ComTitleValueView>(R.id.cvv_open_interest)?.setBottomColor(
            ContextCompat.getColor(
                mContext,
                R.color.otc_screening_text
            )
        )
        helper?.getView<ComTitleValueView>(R.id.cvv_have_been_realized)?.setTopText(mContext.getString(R.string.contract_text_type))
        // A null sceneStr shows as an empty bottom line, whereas a null amountStr or
        // accountBalance reaches showSNormal as the string "null".
        helper?.getView<ComTitleValueView>(R.id.cvv_have_been_realized)?.setBottom("${item?.sceneStr ?: ""}")
        helper?.getView<ComTitleValueView>(R.id.cvv_have_been_realized)?.setBottomColor(
            ContextCompat.getColor(
                mContext,
                R.color.otc_screening_text
            )
        )
        // The cell whose id names unrealized loss shows the account balance, again with the fixed
        // "(BTC)" label suffix.
        helper?.getView<ComTitleValueView>(R.id.cvv_loss_not_realized)
            ?.setTopText(mContext.getString(R.string.contract_wallet_balance_title) + "(BTC)")
        helper?.getView<ComTitleValueView>(R.id.cvv_loss_not_realized)?.setBottom(BigDecimalUtils.showSNormal("${item?.accountBalance}"))
        helper?.getView<ComTitleValueView>(R.id.cvv_loss_not_realized)
            ?.setBottomColor(ContextCompat.getColor(mContext, R.color.otc_screening_text))

    }


}
