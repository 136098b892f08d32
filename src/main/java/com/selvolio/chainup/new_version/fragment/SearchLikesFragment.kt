/*
 * Shows the user's liked coins in a list and keeps their prices live from a websocket ticker feed.
 * On each resume, the list is rebuilt from LikesManager. A search-text LiveData from
 * NewMainActivity then either restores the full list or filters it, and the socket is reused or
 * opened so each liked symbol gets subscribed. Binary frames are gunzipped: ping frames are
 * answered, and other frames go to handleData, which parses off the main thread and updates
 * matching rows on it. Pausing closes the socket, so the next resume builds a new client.
 */
package com.selvolio.chainup.new_version.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.meldebex.news.util.JsonUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.base.LazyLoadBaseFragment
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LikesManager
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

class SearchLikesFragment : LazyLoadBaseFragment() {


    private var marketName: String = ""
    private var curIndex = 0
    /**
     * Snapshot of the liked coins, replaced on every rebuild; subscriptions and the name lookup in
     * handleData both read it.
     */
    var symbols = ArrayList<CoinMapBean>()
    /**
     * Rows backing the adapter, one per distinct liked coin; handleData mutates entries in place
     * rather than replacing them.
     */
    private var tickList = ArrayList<QuotesData.Tick>()
    lateinit var adapter: SearchCoinAdapter
    lateinit var mSocketClient: WebSocketClient
    companion object {
        @JvmStatic
        fun newInstance(param1: String,  param2: Int) = SearchLikesFragment().apply {
            arguments = Bundle().apply {
                putString("market_name", param1)
                putInt("cur_index", param2)
            }
        }
    }
    override fun initData() {
        arguments?.let {
            marketName = it.getString("market_name")
            curIndex = it.getInt("cur_index")


        }

    }


    override fun initView() {
    }


    /**
     * Parses one decompressed socket message and merges its tick into the existing row for the
     * same symbol; rows are never added here.
     */
    fun handleData(data: String) {
        try {
            val json = JSONObject(data)
            Log.d(TAG, "====json:=$json")
            // Messages without a tick field are dropped.
            if (!json.isNull("tick")) {
                doAsync {
                    val quote = JsonUtils.convert2Quote(json.toString())
                    // The symbol is the second underscore-separated segment of the channel name.
                    val symbol = quote.channel.split("_")[1]
                    quote.tick.symbol = symbol

                    // If several liked coins share the symbol, the last match supplies the name.
                    for (item in symbols) {
                        if (symbol == item.symbol) {
                            quote.tick.name = item.name
                        }
                    }
                    // tickList and the adapter are only touched on the UI thread.
                    uiThread {
                        for (item in tickList) {
                            // Only rows with the same symbol are updated.
                            if (item.symbol == quote.tick.symbol && item != quote.tick) {
                                item.updateTick(quote.tick)
                                adapter.notifyItemChanged(tickList.indexOf(quote.tick))
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onFragmentResume() {
        Log.d(TAG, "========onFragmentResume========")

        initViews()
        // Clearing first keeps a single observer; otherwise every resume would add another one for
        // this fragment.
        NewMainActivity.liveData4SearchCoin.removeObservers(this)
        NewMainActivity.liveData4SearchCoin.observe(this, Observer {
            // Empty search text restores the full liked list, rebuilt from LikesManager and sorted
            // by type.
            if(TextUtils.isEmpty(it )){
                Log.d(TAG, "==========Here:"+tickList.size+"=====")
                tickList.clear()
                symbols =ArrayList(LikesManager.getItems().values)
                symbols.forEach {
                    val tick = QuotesData.Tick(symbol = it.symbol,name = it.name,totalVolume = it.volume,closePrice = it.price)
                    if (!tickList.contains(tick)) {
                        tickList.add(tick)
                    }
                }
                tickList.sortBy { it.type }
                adapter.replaceData(tickList)
                adapter.notifyDataSetChanged()
                rv_search_coin?.invalidate()
            }else{
             // Non-empty text filters through the adapter; the result comes back through the
             // FilterListener set in initViews, which replaces the adapter data.
             adapter.getFilter().filter(it)
            }
        })
        // An open socket just resends the subscriptions. Otherwise a new client is created, and it
        // subscribes in onOpen.
        if (::mSocketClient.isInitialized && mSocketClient.isOpen) {
            subMessage(symbols)
        } else {
            initSocket()
        }

    }

    /**
     * Builds a fresh adapter on every call, so the observer above always works on the adapter from
     * this resume.
     */
    private fun initViews() {
        tickList.clear()
        symbols =ArrayList(LikesManager.getItems().values)
        symbols.forEach {
            val tick = QuotesData.Tick(symbol = it.symbol,name = it.name,totalVolume = it.volume,closePrice = it.price)
            // Relies on Tick equality to skip duplicate coins.
            if (!tickList.contains(tick)) {
                tickList.add(tick)
            }
        }
        adapter = SearchCoinAdapter(tickList,false)
        rv_search_coin?.layoutManager = LinearLayoutManager(context)
        (rv_search_coin?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rv_search_coin?.adapter = adapter
        // Without the list view, this returns before the empty view and both listeners are set.
        adapter.bindToRecyclerView(rv_search_coin ?: return)
        rv_search_coin?.setHasFixedSize(true)
        adapter.setEmptyView(R.layout.item_new_empty)
        Log.d(TAG, "自选===："+adapter.data.size)
        adapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter1, _, position ->
                    val item = adapter1.data[position] as QuotesData.Tick
                    Log.d(TAG, "========点击：========"+ item)

                    // A row with no name is removed on click instead of opening a coin.
                    if(TextUtils.isEmpty(item.name)){
                        adapter1.remove(position)
                        return@OnItemClickListener
                    }

                // The chosen coin is posted to the LiveData of whichever host activity is showing
                // this fragment.
                val coinMapBean = DataManager.getCoinMapBySymbol(item.symbol)
                activity?.run {
                    if (this is NewMainActivity) {
                        CVCTradeFragment.liveData4CoinMapBean.postValue(coinMapBean)
                    } else if (this is MarketDetail4Activity) {
                        MarketDetail4Activity.liveData4CoinMapBean.postValue(coinMapBean)
                    }
                }

                // Closes the start drawer that holds this list once a coin is picked.
                activity?.findViewById<DrawerLayout>(com.chainup.exchange.kk.R.id.ly_drawer)?.closeDrawer(Gravity.START)
            }
        adapter.setListener(object : SearchCoinAdapter.FilterListener{
            override fun getFilterData(list: MutableList<QuotesData.Tick>) {
                adapter.replaceData(list)
            }

        })
    }
    /**
     * 初始化Socket
     */
    private fun initSocket() {
        Log.d("======", "==initSocket===")
        mSocketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                Log.i(TAG, "onOpen")
                // Subscriptions are sent only after the connection opens, since subMessage needs
                // an open socket.
                subMessage(symbols)
            }

            override fun onMessage(message: String?) {
                Log.i(TAG, "onMessage")
            }

            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                if (bytes == null) return
                // Frames are gzip-compressed; frames that are null, fail to decompress or are
                // blank are ignored.
                val s = GZIPUtils.uncompressToString(bytes.array()) ?: return
                if (s.isBlank()) return
                // Any frame containing "ping" is echoed back with "ping" replaced by "pong", as a
                // heartbeat reply.
                if (s.contains("ping")) {
                    val pong = s.replace("ping", "pong")
                    mSocketClient.send(pong)
                } else {
                    handleData(s)
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i(TAG, "onClose$reason")
            }

            override fun onError(ex: Exception?) {
                Log.i(TAG, "onError${ex?.printStackTrace()}")
            }
        }
        mSocketClient.connect()
    }

    
    /**
     * Sends one 24-hour ticker subscription per coin. It does nothing for a null or empty list, or
     * when the socket is missing or not open. A failed send is logged, and the remaining coins are
     * still tried.
     */
    fun subMessage(symbols: ArrayList<CoinMapBean>?) {
        if (symbols.isNullOrEmpty()) return
        if (::mSocketClient.isInitialized && mSocketClient.isOpen) {
            if (symbols.isNotEmpty()) {
                symbols.forEach {
                    try {
                        mSocketClient.send(WsLinkUtils.tickerFor24HLink(it.symbol))
                    } catch (e: WebsocketNotConnectedException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_search_coin
    }

    override fun onFragmentPause() {
        // Closing here forces onFragmentResume to create and subscribe a new client.
        if (::mSocketClient.isInitialized && !mSocketClient.isClosed) {
            mSocketClient.close()
        }
    }

}
