/*
 * Binds each contract to a drawer row showing its name, close price and change, with the change
 * coloured by its direction.
 */
package com.selvolio.chainup.new_version.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.treaty.bean.ContractBean

/**
 * The main screen's drawer list of contracts with their last price and change.
 */
class SelectContractAdapter(data: ArrayList<ContractBean>) :
    BaseQuickAdapter<ContractBean, BaseViewHolder>(R.layout.item_select_contract, data) {

    override fun convert(helper: BaseViewHolder?, item: ContractBean?) {
        item ?: return
        // The row falls back to the symbol when the contract has no name.
        helper?.setText(R.id.tv_contract_name, item.contractName.ifEmpty { item.symbol })
        helper?.setText(R.id.tv_close_price, if (item.closePrice.isEmpty()) "--" else item.closePrice)
        helper?.setText(R.id.tv_rose, RateManager.getRoseText(item.rose))
        // A trend of zero or more takes the up colour, so a flat 0.00% change is coloured as a
        // rise.
        helper?.setTextColor(R.id.tv_rose, ColorUtil.getMainColorType(RateManager.getRoseTrend(item.rose) >= 0))
    }
}
