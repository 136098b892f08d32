/*
 * Shows fund cash-flow entries, each row with the same title plus its own date and signed amount.
 */
package com.selvolio.chainup.new_version.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.fund.CashFlowBean
import com.selvolio.chainup.util.BigDecimalUtils

class CashFlow4Adapter(data: List<CashFlowBean.Finance>?,status:String) : BaseQuickAdapter<CashFlowBean.Finance, BaseViewHolder>(R.layout.item_cash_flow4, data) {
    /**
     * One title shared by every row. It is copied once from the constructor argument.
     */
    var status = ""
    init {
        this.status = status
    }
    override fun convert(helper: BaseViewHolder?, item: CashFlowBean.Finance?) {
        helper?.setText(R.id.tv_title,status)
        helper?.setText(R.id.tv_date,item?.createTime)
        // Joins "+", the formatted amount and coinSymbol with no space between them, for example
        // "+" + formatted amount + "BTC".
        helper?.setText(R.id.tv_amount,"+"+BigDecimalUtils.showSNormal(item?.amount)+item?.coinSymbol)
    }
}
