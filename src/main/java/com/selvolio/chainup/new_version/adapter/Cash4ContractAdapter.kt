/*
 * Fills each row of a contract cash-flow list with the transaction time, its amount through
 * BigDecimalUtils.showSNormal, and the scene text.
 */
package com.selvolio.chainup.new_version.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.treaty.bean.ContractCashFlowBean
import com.selvolio.chainup.util.BigDecimalUtils

class Cash4ContractAdapter(data: ArrayList<ContractCashFlowBean.Transactions>) : BaseQuickAdapter<ContractCashFlowBean.Transactions, BaseViewHolder>(R.layout.item_cashflow_com, data) {
    override fun convert(helper: BaseViewHolder?, item: ContractCashFlowBean.Transactions?) {
        // A null item or ctimeL is formatted as 0L instead of being skipped, so the row still gets
        // a date string.
        helper?.setText(R.id.tv_date, DateUtils.longToString("yyyy-MM-dd HH:mm:ss", item?.ctimeL ?: 0L))
        helper?.setText(R.id.tv_count, BigDecimalUtils.showSNormal(item?.amountStr.toString()))
        helper?.setText(R.id.tv_status, item?.sceneStr)
    }
}
