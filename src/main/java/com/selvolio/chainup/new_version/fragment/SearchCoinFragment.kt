/*
 * Shows the coins of one market as a searchable list inside a drawer and keeps their prices live
 * over a WebSocket. initData loads the market's coins off the main thread, turns each into a tick
 * row and subscribes them. initView binds tickList to the adapter and reacts to the shared search
 * text by filtering or restoring the full list. onFragmentResume reuses or opens the socket, whose
 * gzipped messages are answered if they carry a ping or are otherwise passed to handleData, which
 * updates matching rows in place. onFragmentPause closes the socket, so subscriptions are sent
 * again from onOpen after each resume.
 */
package com.selvolio.chainup.new_version.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldebex.news.util.JsonUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.base.LazyLoadBaseFragment
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.new_version.activity.MarketDetail4Activity
import com.selvolio.chainup.new_version.adapter.SearchCoinAdapter
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.WsLinkUtils
import java.net.URI
import java.nio.ByteBuffer
import kotlinx.android.synthetic.main.fragment_search_coin.*
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Use the [SearchCoinFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class SearchCoinFragment : LazyLoadBaseFragment() {
    private var curIndex: Int = 0
    private var marketName: String = ""
    /**
     * Built only by initSocket, so every other use first checks isInitialized.
     */
    private lateinit var mSocketClient: WebSocketClient
    /**
     * Replaced on the UI thread once loading ends; subMessage and onOpen subscribe from this list.
     */
    private var symbols: ArrayList<CoinMapBean> = arrayListOf()
    /**
     * Backs the adapter at first, so rows added here appear after notifyDataSetChanged, and
     * handleData mutates ticks in it in place.
     */
    private var tickList: ArrayList<QuotesData.Tick> = arrayListOf()
    lateinit var adapter: SearchCoinAdapter

    override fun initData() {
        arguments?.let {
            marketName = it.getString(MARKET_NAME)
            curIndex = it.getInt(CUR_INDEX)
        }
        // Symbols are loaded off the main thread and the initial ticks added back on it, so
        // tickList may still be empty when initView binds the adapter.
        doAsync {
            val loaded = DataManager.getCoinMapByMarket(marketName)
            Log.d(TAG, "=====curMarketName:$marketName,symbols:$${loaded.size}======")
            if (loaded.size > 1) {
                // Stable ascending sort by newcoinFlag, so coins with equal flags keep their
                // loaded order.
                loaded.sortBy { bean ->  bean.newcoinFlag}
            }
            uiThread {
                symbols = loaded
                for (item in symbols) {
                    val tick = QuotesData.Tick(
                            name = item.name,
                            symbol = item.symbol,
                            type = item.newcoinFlag,
                            open = item.price,
                            vol = item.volume
                    )
                    // Duplicate detection relies on QuotesData.Tick equality, so a coin is not
                    // listed twice when this runs again.
                    if (!tickList.contains(tick)) {
                        tickList.add(tick)
                    }
                }
                // adapter is lateinit and set in initView; if loading finishes first, this check
                // avoids touching it uninitialized.
                if (this@SearchCoinFragment::adapter.isInitialized) {
                    adapter.notifyDataSetChanged()
                }
                // Does nothing if the socket is not open yet; onOpen then subscribes the same
                // symbols.
                subMessage(symbols)
            }
        }
    }

    override fun initView() {
        adapter = SearchCoinAdapter(tickList)
        rv_search_coin?.adapter = adapter
        rv_search_coin?.layoutManager = LinearLayoutManager(context)
        // If the view is missing, initView returns here and no click, filter or search listeners
        // are registered.
        adapter.bindToRecyclerView(rv_search_coin ?: return)
        adapter.setEmptyView(R.layout.item_new_empty)
        rv_search_coin?.setHasFixedSize(true)
        adapter.notifyDataSetChanged()
        adapter.setEmptyView(R.layout.item_new_empty)
        Log.d(TAG, "非自选===：${adapter.data.size}")
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, p1: View?, pos: Int) {
                // The cast assumes the adapter holds only Tick rows.
                val tick = adapter.data[pos] as QuotesData.Tick
                Log.d(TAG, "========点击：========$tick")

                // A row without a name cannot be opened, so it is dropped from the list instead.
                if (TextUtils.isEmpty(tick.name)) {
                    adapter.remove(pos)
                    return
                }
                Log.d(TAG, "==========main:${activity is NewMainActivity}=,market:${activity is MarketDetail4Activity}=")
                val coinMapBySymbol = DataManager.getCoinMapBySymbol(tick.symbol)
                // The chosen coin goes to the LiveData of whichever host activity is present; any
                // other host gets nothing, but the drawer still closes.
                when (activity) {
                    is NewMainActivity -> {
                        CVCTradeFragment.liveData4CoinMapBean.postValue(coinMapBySymbol)
                    }
                    is MarketDetail4Activity -> {
                        MarketDetail4Activity.liveData4CoinMapBean.postValue(coinMapBySymbol)
                    }
                }

                (activity?.findViewById<DrawerLayout>(com.chainup.exchange.kk.R.id.ly_drawer))?.closeDrawer(Gravity.START)
            }
        })

        adapter.setListener(object : SearchCoinAdapter.FilterListener {
            override fun getFilterData(list: MutableList<QuotesData.Tick>) {
                // setNewData swaps the adapter onto the filtered list, so afterwards its data is
                // no longer tickList.
                adapter.setNewData(list)
                adapter.notifyDataSetChanged()
            }
        })

        // Observed with the fragment as lifecycle owner, so updates stop when it is destroyed.
        NewMainActivity.liveData4SearchCoin.observe(this, Observer<String> {
            Log.d(TAG, "=======it:[$it],tickList:${tickList.size}===")
            // Empty text restores the full tickList sorted by type, undoing any earlier filter;
            // other text goes to the adapter's filter, whose result arrives in getFilterData.
            if (TextUtils.isEmpty(it)) {
                if (tickList.size > 1) {
                    tickList.sortBy { bean -> bean.type }
                }
                adapter.replaceData(tickList)
                adapter.notifyDataSetChanged()
            } else {
                adapter.filter.filter(it)
            }
        })
    }

    fun handleData(data: String) {
        try {
            // Parsing happens on the calling socket thread; malformed JSON is caught and only
            // printed.
            val json = JSONObject(data)
            if (!json.isNull("tick")) {
                doAsync {
                    val quote = JsonUtils.convert2Quote(json.toString())
                    // The symbol is the second "_"-separated piece of the channel, e.g.
                    // "a_btcusdt_b" gives "btcusdt".
                    val symbol = quote.channel.split("_")[1]
                    quote.tick.symbol = symbol
                    val indexOf = symbol.lastIndexOf(marketName.toLowerCase())
                    // With marketName "USDT" and symbol "btcusdt", indexOf is 3 and the name
                    // becomes "BTC/USDT"; a result of 0 or -1 means no base coin or another
                    // market, so the quote is dropped.
                    if (indexOf <= 0) {
                        return@doAsync
                    }
                    quote.tick.name = symbol.substring(0, indexOf).toUpperCase() + "/" + marketName.toUpperCase()
                    Log.d(TAG, "============交易：=${quote.tick.toString()}")
                    uiThread {
                        // tickList is only read and changed on the UI thread here, the same thread
                        // that fills it in initData.
                        for (tick in tickList) {
                            // Only ticks that differ from the incoming one are updated, and each match
                            // refreshes the full list on the UI thread.
                            if (tick.symbol == quote.tick.symbol && tick != quote.tick) {
                                tick.updateTick(quote.tick)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initSocket() {
        // A new client is built on every call rather than reconnecting the old one.
        mSocketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                Log.i(TAG, "onOpen")
                // Subscriptions are sent on open because initData may have finished before the
                // socket was ready.
                subMessage(symbols)

            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i(TAG, "onClose$reason")
            }

            override fun onError(ex: Exception?) {
                Log.i(TAG, "onError" + (ex?.printStackTrace()))
            }

            override fun onMessage(message: String?) {
                Log.i(TAG, "onMessage")
            }

            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                if (bytes == null) {
                    return
                }
                val uncompressToString = GZIPUtils.uncompressToString(bytes.array())
                // Empty or undecodable payloads are ignored.
                if (null == uncompressToString || uncompressToString.isBlank()) {
                    return
                }
                // heartbeat: answer the server's ping with a pong
                if (uncompressToString.contains("ping")) {
                    // Every "ping" in the text becomes "pong" and the rest is sent back unchanged.
                    val replace = uncompressToString.replace("ping", "pong")
                    Log.d(TAG, "=====lllllllllllll=======$replace")
                    mSocketClient.send(replace)
                    return
                }
                handleData(uncompressToString)
            }
        }
        // connect does not block; onOpen runs later on the client's own thread.
        mSocketClient.connect()
    }

    /**
     * 订阅市场行情
     */
    fun subMessage(channelList: ArrayList<CoinMapBean>?) {
        channelList ?: return
        // Returns silently when there is nothing to send or the socket is not open; callers rely
        // on onOpen to subscribe later.
        if (channelList.isEmpty() || !this::mSocketClient.isInitialized || !mSocketClient.isOpen) {
            return
        }
        for (item in channelList) {
            try {
                Log.d(TAG, "====线程${Thread.currentThread().name}=====")
                // One subscription message per coin; a failed send is printed and the loop goes on
                // with the next coin.
                mSocketClient.send(WsLinkUtils.tickerFor24HLink(item.symbol))
            } catch (e: WebsocketNotConnectedException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * An open socket is reused and resubscribed; a missing or closed one is replaced through
     * initSocket.
     */
    override fun onFragmentResume() {
        if (this::mSocketClient.isInitialized) {
            if (mSocketClient.isOpen) {
                subMessage(symbols)
            } else {
                initSocket()
            }
        } else {
            initSocket()
        }
        Log.d(TAG, "searchCoin:$marketName=可见=========")
    }

    override fun onFragmentPause() {
        Log.d(TAG, "searchCoin:$marketName=不可见=========")
        // Only a built and not yet closed socket is closed, so repeated pauses are harmless.
        if (this::mSocketClient.isInitialized) {
            if (!mSocketClient.isClosed) {
                // close starts the close handshake and returns without waiting for it to finish.
                mSocketClient.close()
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_search_coin
    }

    companion object {
        const val MARKET_NAME = "market_name"
        const val CUR_INDEX = "cur_index"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 market name.
         * @param param2 current index.
         * @return A new instance of fragment SearchCoinFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: Int) =
                SearchCoinFragment().apply {
                    // These keys are read back in initData.
                    arguments = Bundle().apply {
                        putString(MARKET_NAME, param1)
                        putInt(CUR_INDEX, param2)
                    }
                }
    }
}
