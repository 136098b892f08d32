/*
 * Keeps a list of DepositCoinMap entries and filters it by coin symbol through Android's
 * Filterable contract. getFilter builds one MyFilter over the list held at that moment.
 * performFiltering computes the matches, and publishResults stores them in the data field and
 * passes them to the FilterListener set through setListener before notifying the adapter.
 */
package com.selvolio.chainup.ui.adapter

import android.text.TextUtils
import android.widget.Filter
import android.widget.Filterable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositAssetBean

open class AssetBibaoAdapter(data:ArrayList<DepositAssetBean.DepositCoinMap>):BaseQuickAdapter<DepositAssetBean.DepositCoinMap,BaseViewHolder>(R.layout.item_asset_otc,data),Filterable{
    private var filter: MyFilter? = null
    private var listener:FilterListener? = null

    private var data:ArrayList<DepositAssetBean.DepositCoinMap> = data
    fun getData_2():ArrayList<DepositAssetBean.DepositCoinMap>{
        return this.data
    }

    fun setData(data:ArrayList<DepositAssetBean.DepositCoinMap>){
        this.data = data
    }

    fun setListener(listener:FilterListener){
        this.listener = listener
    }

    interface FilterListener {
        fun getFilterData(list: ArrayList<DepositAssetBean.DepositCoinMap>)
    }

    override fun convert(helper: BaseViewHolder?, item: DepositAssetBean.DepositCoinMap?) {

    }

    /**
     * The list given at construction is kept, so every query searches that full list rather than
     * narrowing the previous result.
     */
    inner class MyFilter(private var originalData:ArrayList<DepositAssetBean.DepositCoinMap>) : Filter() {

        override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()
            if (TextUtils.isEmpty(constraint)) {// 没有过滤的内容，则使用源数据
                results.values = originalData
                results.count = originalData.size
            } else {
                val filterDatas = ArrayList<DepositAssetBean.DepositCoinMap>()

                for (`data` in originalData) {

                    // Matching is a case-insensitive substring test on coinSymbol against the
                    // trimmed query; for example " bt " matches both BTC and WBTC.
                    if (`data`.coinSymbol.toLowerCase().contains(constraint.toString().trim().toLowerCase())) {
                        filterDatas.add(`data`)
                    }
                }
                results.values = filterDatas
                results.count = filterDatas.size
            }

            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            //获取过滤的数据
            data = results.values as ArrayList<DepositAssetBean.DepositCoinMap>
            setData(data)
            // The listener receives the same list object that was just stored in data.
            listener?.getFilterData(getData_2())
            notifyDataSetChanged()
            notifyItemRangeChanged(0,data.size)
        }

    }

    /**
     * Built once on the first call and then reused; the elvis fallback only runs if the field is
     * still null.
     */
    override fun getFilter(): Filter {
        if (filter == null){
            filter = MyFilter(data)
        }
        return filter?:MyFilter(data)
    }
}
