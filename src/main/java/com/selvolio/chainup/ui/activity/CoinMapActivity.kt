/*
 * Lets the user search all market pairs from DataManager and open one. Each pair's favourite flag
 * is read from LikesManager at start and again for each filter result. The search box feeds the
 * adapter's filter, whose listener puts the refreshed rows back. A tapped pair is posted to
 * MarketDetail4Activity's liveData before that screen opens.
 */
package com.selvolio.chainup.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.new_version.activity.MarketDetail4Activity
import com.selvolio.chainup.ui.adapter.CoinMapAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity
import kotlinx.android.synthetic.main.activity_coin_map.*

/**
 * Coin search of the market screens: the search box filters every pair by its symbol; a row opens
 * the pair's detail. Opened as "add_coin_map" each row also has the favourite button, opened as
 * "search_coin_map" it has not.
 */
class CoinMapActivity : NewBaseActivity() {

    private val coinMaps = arrayListOf<CoinMapBean>()
    lateinit var adapter: CoinMapAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin_map)
        coinMaps.addAll(DataManager.getCoinMaps())
        // Marks pairs already in the favourites, so their button starts in the right state.
        coinMaps.forEach { it.isAdd = LikesManager.isExisted(it.symbol) }
        adapter = CoinMapAdapter(coinMaps)
        // Only the exact SEARCH value turns on search mode; any other type, or no type at all,
        // leaves it off.
        adapter.setSearch(intent.getStringExtra(TYPE) == SEARCH)
        rv_coin_map.layoutManager = LinearLayoutManager(this)
        rv_coin_map.adapter = adapter
        adapter.bindToRecyclerView(rv_coin_map)
        adapter.setListener { list ->
            adapter.setNewData(list.onEach { it.isAdd = LikesManager.isExisted(it.symbol) })
        }
        adapter.setOnItemClickListener { a, _, position ->
            val bean = a.data[position] as CoinMapBean
            // Posted before enter2, so the value is already waiting in the liveData when the
            // detail screen observes it.
            MarketDetail4Activity.liveData4CoinMapBean.postValue(bean)
            MarketDetail4Activity.enter2(this)
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every keystroke with the whole current text, not just the change.
                adapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        tv_cancel.setOnClickListener { finish() }
    }

    companion object {
        const val TYPE = "type"
        const val SEARCH = "search_coin_map"

        fun enter2(context: Context, type: String) {
            context.startActivity(Intent(context, CoinMapActivity::class.java).putExtra(TYPE, type))
        }
    }
}
