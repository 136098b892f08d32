/*
 * Renders a ranked trade list. Each row shows a 1-based rank, with the first three positions
 * colored in the main color and the rest in the normal color. It also shows the symbol, a value
 * derived from RateManager's rate for that symbol and its currency precision, and the volume
 * formatted with zero decimals.
 */
package com.selvolio.chainup.new_version.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.DecimalUtil
import com.selvolio.chainup.util.BigDecimalUtils

class NewHomepageBottomClinchDealAdapter(data: ArrayList<HomepageTradeBean>)
    : BaseQuickAdapter<HomepageTradeBean, BaseViewHolder?>(R.layout.item_homepage_clinch_deal_adapter, data) {
    override fun convert(helper: BaseViewHolder?, item: HomepageTradeBean?) {

        helper?.setText(R.id.tv_ranking, "${helper?.adapterPosition}")
        // Color depends on the 0-based adapterPosition, so positions 0, 1 and 2 are the ones shown
        // as ranks 1, 2 and 3.
        when (helper?.adapterPosition) {
            0, 1, 2 -> {
                helper?.setTextColor(R.id.tv_ranking, ColorUtil.getMainColorType())
            }
            else -> {
                helper?.setTextColor(R.id.tv_ranking, ColorUtil.getColor(R.color.normal_text_color))
            }
        }
        // The rank shown is adapterPosition plus one; position 4, for example, displays as 5.
        helper?.setText(R.id.tv_ranking, "${helper.adapterPosition + 1}")
        helper?.setText(R.id.tv_coin_name, item?.symbol)
        // A null item or symbol gives an empty coin name, which is still passed to the rate
        // lookup.
        val coinName = item?.symbol?:""
        val rate = RateManager.getRatesByCoinName(coinName)
        val jdconfig = RateManager.getCurrencyPrecision()
        // The precision string is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException during binding.
        helper?.setText(R.id.tv_close_price, BigDecimalUtils.divForDown(rate, Integer.parseInt(jdconfig)).toPlainString())
        helper?.setText(R.id.tv_rose, DecimalUtil.formatNumber("${item?.volume}", 0))
    }
}
