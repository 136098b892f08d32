/*
 * Shows one row per asset coin with its name, balances and BTC-based valuation, and lets a search
 * text narrow the list. getFilter builds a single MyFilter on its first call, capturing the list
 * held in data at that moment. performFiltering matches each entry's key against the trimmed,
 * lower-cased text. publishResults stores the result in data, passes it to the registered
 * FilterListener and calls the notify methods. The shared showAssetStatus flag from
 * PublicInfoManager decides whether convert writes the amounts at all.
 */
package com.selvolio.chainup.otc.adapter

import android.text.TextUtils
import android.widget.Filter
import android.widget.Filterable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.fund.AccountFundCoinMapBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.Utils

class OTCFundAdapter(data: java.util.ArrayList<AccountFundCoinMapBean>) : BaseQuickAdapter<AccountFundCoinMapBean, BaseViewHolder>(R.layout.item_new_asset_otc, data), Filterable {
    /**
     * Starts as the constructor list and is replaced by each filter result. MyFilter keeps its own
     * reference, so every search runs against the list captured when the filter was created.
     */
    var data: ArrayList<AccountFundCoinMapBean> = data


    private var listener: FilterListener? = null
    fun setListener(listener: FilterListener) {
        this.listener = listener
    }

    interface FilterListener {
        fun getFilterData(list: List<AccountFundCoinMapBean>)
    }

    override fun convert(helper: BaseViewHolder?, item: AccountFundCoinMapBean?) {
        helper?.setText(com.chainup.exchange.kk.R.id.tv_coin_name, item?.fundCoinMapBean?.coinName)

        helper?.setText(R.id.tv_equivalent, mContext.getString(R.string.assets_text_equivalence) + "(" + RateManager.getCurrencySign() + ")")

        // When showAssetStatus is true, the four amount views are only handed to
        // Utils.isShowForAdapterAssets and no balance text is written here.
        if (PublicInfoManager.getInstance().showAssetStatus) {
            Utils.isShowForAdapterAssets(PublicInfoManager.getInstance().showAssetStatus, helper?.getView(R.id.tv_normal_balance))
            Utils.isShowForAdapterAssets(PublicInfoManager.getInstance().showAssetStatus, helper?.getView(R.id.tv_lock_balance))
            Utils.isShowForAdapterAssets(PublicInfoManager.getInstance().showAssetStatus, helper?.getView(R.id.tv_equivalent_content))
            Utils.isShowForAdapterAssets(PublicInfoManager.getInstance().showAssetStatus, helper?.getView(R.id.tv_lock_right_content))
        } else {
            // Each balance is cut to the coin's display precision via divForDown. A null coin name
            // looks up the precision for "".
            helper?.setText(R.id.tv_normal_balance, BigDecimalUtils.divForDown(item?.fundCoinMapBean?.normalBalance, PublicInfoManager.getInstance().getCoinShowPrecision(item?.fundCoinMapBean?.coinName ?: "")).toPlainString())
            helper?.setText(R.id.tv_lock_right_content, BigDecimalUtils.divForDown(item?.fundCoinMapBean?.lock_grant_divided_balance
                    , PublicInfoManager.getInstance().getCoinShowPrecision(item?.fundCoinMapBean?.coinName ?: "")).toPlainString())
            helper?.setText(R.id.tv_lock_balance, BigDecimalUtils.divForDown(item?.fundCoinMapBean?.lockBalance
                    , PublicInfoManager.getInstance().getCoinShowPrecision(item?.fundCoinMapBean?.coinName ?: "")).toPlainString())

            // The BTC valuation is converted through RateManager, with "0" used when
            // allBtcValuatin is null.
            val balance = RateManager.getCNYByCoinName("BTC", item?.fundCoinMapBean?.allBtcValuatin
                    ?: "0", false, true)
            helper?.setText(R.id.tv_equivalent_content, balance)
        }
    }
    /**
     * The filter is created once and cached, so later calls reuse the same originalData.
     */
    override fun getFilter(): Filter {
        if (filter == null) {
            filter = MyFilter(data)
        }
        return filter ?: MyFilter(data)
    }

    private var filter: MyFilter? = null

    inner class MyFilter(private var originalData: ArrayList<AccountFundCoinMapBean>) : Filter() {

        /**
         * 在此方法中实现自定义过滤规则，将过滤结果封装进FilterResults
         */
        protected override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
            // Android's Filter runs this method on a worker thread and publishResults on the UI
            // thread.
            val fr = FilterResults()
            //如果搜索框内容为空，就恢复原始数据
            if (TextUtils.isEmpty(constraint)) {
                fr.values = originalData
                fr.count = originalData.size
            } else {
                val filterList = ArrayList<AccountFundCoinMapBean>()
                for (bean in originalData) {
                    // Case-insensitive substring match on key after trimming spaces and control
                    // characters. For example, " Bt " becomes "bt" and matches a key "BTC". A null
                    // key throws.
                    if (bean.key!!.toLowerCase().contains(constraint.toString().trim { it <= ' ' }.toLowerCase())) {
                        filterList.add(bean)
                    }
                }
                fr.values = filterList
                fr.count = filterList.size
            }
            return fr
        }

        /**
         * 将过滤结果赋值给data，并通知监听器
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // A null result leaves data unchanged, but the listener and notify calls still run.
            if (results.values != null) {
                data = results.values as ArrayList<AccountFundCoinMapBean>
            }
            if (listener != null) {
                listener?.getFilterData(data)
            }
            notifyDataSetChanged()
            notifyItemRangeChanged(0, data.size)
        }
    }
}
