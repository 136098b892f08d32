/*
 * Shows a list of coin balances and narrows it by a case-insensitive search on the coin symbol.
 * The filter is built once from the list held at that moment and always searches that list. Each
 * filter result replaces the adapter's list, is passed to the optional listener, and then triggers
 * a refresh. Each row either shows amounts or hands the three amount views to Utils, depending on
 * the public asset-status flag.
 */
package com.selvolio.chainup.otc.adapter

import android.text.TextUtils
import android.widget.Filter
import android.widget.Filterable

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.OTCAssetBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.Utils

import java.util.ArrayList

class OTCAssetAdapter(data: ArrayList<OTCAssetBean.CoinMap>) :
    BaseQuickAdapter<OTCAssetBean.CoinMap, BaseViewHolder>(R.layout.item_asset_otc, data), Filterable {
    /**
     * Starts as the constructor list and is replaced by setData, which the filter calls when it
     * publishes results.
     */
    private var data: ArrayList<OTCAssetBean.CoinMap> = data

    fun setData(data: ArrayList<OTCAssetBean.CoinMap>) {
        this.data = data
    }

    // Returns the current (possibly filtered) list
    override fun getData():ArrayList<OTCAssetBean.CoinMap>{
        return data
    }

    private var listener: FilterListener? = null

    fun setListener(listener: FilterListener) {
        this.listener = listener
    }

    private var filter: MyFilter? = null

    /**
     * The filter is created on the first call over the list held then, so later setData calls
     * never change what it searches, and each search starts from that full list rather than from
     * the last result.
     */
    override fun getFilter(): Filter {
        if (filter == null) {
            filter = MyFilter(data)
        }
        return filter?:MyFilter(data)
    }

    override fun convert(helper: BaseViewHolder?, item: OTCAssetBean.CoinMap?) {
        helper?.setText(com.chainup.exchange.kk.R.id.tv_coin_name, item?.coinSymbol)
        helper?.setText(
            R.id.tv_equivalent,
            mContext.getString(R.string.assets_text_equivalence) + "("+RateManager.getCurrencySign()+")"
        )
        // When the flag is true no amounts are written here; the views are passed to Utils
        // instead.
        if (PublicInfoManager.instance.getShowAssetStatus()) {
            Utils.isShowForAdapterAssets(PublicInfoManager.instance.getShowAssetStatus(),helper?.getView(R.id.tv_normal_balance))
            Utils.isShowForAdapterAssets(PublicInfoManager.instance.getShowAssetStatus(),helper?.getView(R.id.tv_lock_balance))
            Utils.isShowForAdapterAssets(PublicInfoManager.instance.getShowAssetStatus(),helper?.getView(R.id.tv_equivalent_content))
        }else{
            // A null amount is shown as "0".
            helper?.setText(
                R.id.tv_normal_balance,
                BigDecimalUtils.showSNormal(item?.normal ?: "0")
            )
            helper?.setText(
                R.id.tv_lock_balance,
                BigDecimalUtils.showSNormal(item?.lock ?: "0"))
            // The equivalent comes from the item's BTC valuation; its currency sign is in the
            // label set above.
            val s = RateManager.getCNYByCoinName("BTC", item?.btcValuation, false, true)
            helper?.setText(R.id.tv_equivalent_content, s)
        }
    }

    /**
     * Called after each filter pass with the new list, for example so a caller can react to an
     * empty result.
     */
    interface FilterListener{
        fun getFilterData(list:ArrayList<OTCAssetBean.CoinMap>)
    }

   inner class MyFilter(originalData: ArrayList<OTCAssetBean.CoinMap>) : Filter() {

        private var originalData: ArrayList<OTCAssetBean.CoinMap> = ArrayList()

        init {
            this.originalData = originalData
        }

        /**
         * An empty constraint returns the full list. Otherwise the text is trimmed and lowercased
         * before matching: " eth " becomes "eth", so "ETH" is kept and "USDT" is dropped. A null
         * coinSymbol throws at the cast.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()
            if (TextUtils.isEmpty(constraint)){
                results.values = originalData
                results.count = originalData.size
            }else{
                val list = ArrayList<OTCAssetBean.CoinMap>()
                originalData.forEach {
                    if ((it.coinSymbol as String).toLowerCase().contains(constraint.toString().trim { c -> c <= ' ' }.toLowerCase())){
                        list.add(it)
                    }
                }
                results.values = list
                results.count = list.size
            }
            return results
        }

        /**
         * Runs after performFiltering. The result becomes the adapter's list before the listener
         * and the refresh read it through getData.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            (results.values as ArrayList<OTCAssetBean.CoinMap>)?.let { setData(it) }
            listener?.getFilterData(getData())
            notifyDataSetChanged()
            notifyItemRangeChanged(0, getData().size)
        }
    }
}
