/*
 * Shows the trading pairs of one market as a list, flags the pair whose symbol matches the current
 * coin as selected, and hands the tapped pair back to the hosting activity. The market name and
 * coin come in as arguments from newInstance and are read in onCreate. The list is built in
 * onActivityCreated, after onCreateView has inflated the layout that holds rv_coinmap. For the
 * custom zone, the list comes from LikesManager's saved items instead of DataManager's market
 * data.
 */
package com.selvolio.chainup.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.ui.adapter.ChangeCoinMapAdapter
import kotlinx.android.synthetic.main.fragment_coin_map.*
import java.io.Serializable

private const val CUR_MARKET = "cur_market_name"
private const val CUR_COIN = "cur_coin"

/**
 * 切换币币交易对
 */
class CoinMapFragment : Fragment() {
    private var curMarketName: String? = null
    private var curCoin: String? = null
    val TAG = CoinMapFragment::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            curMarketName = it.getString(CUR_MARKET)
            curCoin = it.getString(CUR_COIN)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_coin_map, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    private fun initViews() {
        var coinMapData = arrayListOf<CoinMapBean>()
        // The market name is checked against a localized string resource. A null market name also
        // takes this branch.
        if (curMarketName != getString(R.string.market_text_customZone)) {
            Log.d(
                TAG, "=======当前选中币种：====" + curMarketName + "=====" +
                        curCoin
            )
            var list =
                DataManager.getCoinMapByMarket(curMarketName ?: "")//data原始数据。

            if (list.isNotEmpty()) {
                for (itemCoinMap in list) {
                    // The code only ever sets selected to true and never clears it, so a flag
                    // already set on an item stays set.
                    if (itemCoinMap.symbol == curCoin) {
                        itemCoinMap.selected = true
                    }
                    coinMapData.add(itemCoinMap)
                }
            }
        }else{
            // The favourites map's values are copied into a new list. This reassignment is why
            // coinMapData is a var.
            coinMapData = ArrayList(LikesManager.getItems().values)
            for (itemCoinMap in coinMapData) {
                if (itemCoinMap.symbol == curCoin) {
                    itemCoinMap.selected = true
                }
            }
        }
        rv_coinmap.layoutManager = LinearLayoutManager(context)
        var adapter = ChangeCoinMapAdapter(coinMapData)
        // The adapter is bound to the RecyclerView before setEmptyView, because the layout-id
        // overload of setEmptyView inflates into the bound RecyclerView.
        adapter.bindToRecyclerView(rv_coinmap)
        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        rv_coinmap.adapter = adapter
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                val intent = Intent()
                Log.d(TAG, "======test:=====" + coinMapData.get(position).toString())
                // Position indexes coinMapData directly. That is the same list the adapter was
                // given, and it has no header offset.
                intent.putExtra("symbol", coinMapData.get(position) as Serializable)
                /**
                 * 将点击的币种记录下来。
                 */
                SymbolManager.getInstance()
                    .saveTradeSymbol(coinMapData.get(position).symbol, 0)
                // With a null activity (fragment detached), the symbol is still saved, but no
                // result is set.
                activity?.setResult(Activity.RESULT_OK, intent)

                activity?.finish()
            }
        }

    }

    companion object {

        /**
         * param1 is the market name and param2 is the coin symbol that gets marked as selected.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CoinMapFragment().apply {
                arguments = Bundle().apply {
                    putString(CUR_MARKET, param1)
                    putString(CUR_COIN, param2)
                }
            }
    }
}
