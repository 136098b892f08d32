package com.selvolio.chainup.new_version.adapter

import android.widget.Filter
import android.widget.Filterable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.util.BigDecimalUtils

/**
 * Rows of the drawer's coin search: pair, last price and change. The filter keeps the rows of the
 * list it was made with whose name holds the search text; showMarket false shows the whole pair
 * name, true only the coin (every row of a market page shares its market).
 */
class SearchCoinAdapter(var list: ArrayList<QuotesData.Tick>, var showMarket: Boolean = true) :
    BaseQuickAdapter<QuotesData.Tick, BaseViewHolder>(R.layout.item_search_coin, list), Filterable {

    private var listener: FilterListener? = null
    private val source = list

    interface FilterListener {
        fun getFilterData(list: MutableList<QuotesData.Tick>)
    }

    fun setListener(listener: FilterListener) {
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder?, item: QuotesData.Tick?) {
        item ?: return
        val coin = if (showMarket) item.name.split("/")[0] else item.name
        helper?.setText(R.id.tv_coin_name, coin)
        helper?.setText(R.id.tv_close_price, if (item.close.isEmpty()) "--" else BigDecimalUtils.showSNormal(item.close))
        helper?.setText(R.id.tv_rose, RateManager.getRoseText(item.rose))
        helper?.setTextColor(R.id.tv_rose, ColorUtil.getMainColorType(RateManager.getRoseTrend(item.rose) >= 0))
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = constraint?.toString()?.trim()?.toLowerCase() ?: ""
            val rows = ArrayList(source.filter { it.name.toLowerCase().contains(text) })
            return FilterResults().apply {
                values = rows
                count = rows.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            listener?.getFilterData((results?.values as? MutableList<QuotesData.Tick>) ?: arrayListOf())
        }
    }
}
