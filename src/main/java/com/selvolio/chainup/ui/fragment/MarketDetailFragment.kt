/*
 * Shows one market's trading pairs as a list and keeps them current from a gzip-compressed
 * WebSocket feed. initViews fills the RecyclerView with placeholder ticks, one per coin that
 * DataManager returns for the market name in the arguments. onResume opens a socket whose onOpen
 * subscribes each symbol, and onPause closes it. Binary frames are unzipped: heartbeats are echoed
 * back, and everything else goes to handleData. handleData parses on a background thread and
 * updates the matching placeholder under a lock on tickList. Tapping a named row opens the detail
 * activity.
 */
package com.selvolio.chainup.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.QuotesData.Tick
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.new_version.activity.MarketDetail4Activity
import com.selvolio.chainup.ui.adapter.MarketDetailAdapter
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.WsLinkUtils
import com.meldebex.news.util.JsonUtils

import java.net.URI
import java.nio.ByteBuffer
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.fragment_market_detail.*
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * 行情 里边区分板块
 */
class MarketDetailFragment : Fragment() {
    val TAG = MarketDetailFragment::class.java.simpleName
    private var curIndex = 0
    private var symbols = ArrayList<CoinMapBean>()
    /**
     * lateinit, so every use first checks isInitialized; initSocket replaces it with a new client
     * each time it runs.
     */
    private lateinit var mSocketClient: WebSocketClient
    /**
     * Read and written both on the UI thread and in the doAsync parser, so each access that
     * changes or walks it is synchronized on this list.
     */
    private var tickList = ArrayList<Tick>()

    lateinit var adapter: MarketDetailAdapter

    /**
     * Quote currency used to split a symbol into base and quote, e.g. "usdt" in "btcusdt".
     */
    private var marketName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            marketName = it.getString(MARKET_NAME)
            curIndex = it.getInt(CUR_INDEX)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_market_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // A client is built when none exists yet or the previous one is no longer open, for
        // example after onPause closed it.
        if (this::mSocketClient.isInitialized) {
            if (!mSocketClient.isOpen) {
                initSocket()
            }
        } else {
            initSocket()
        }

        Log.d(TAG, "====curMarkName:==" + marketName)
        Log.d(TAG, "========likesssss==========" + LikesManager.getItems().size)
    }

    override fun onPause() {
        super.onPause()
        if (this::mSocketClient.isInitialized) {
            // Closing on pause stops frames and UI updates while the fragment is hidden; onResume
            // then connects a fresh client.
            mSocketClient.close()
        }
    }

    private fun initViews() {

        // This same list is what onOpen later subscribes, so rows and subscriptions cover the same
        // symbols.
        symbols = DataManager.getCoinMapByMarket(marketName)
        // placeholder rows until the socket delivers real ticks
        for (bean in symbols) {
            // The placeholder carries only name and symbol until real data arrives; the contains
            // check relies on Tick equality to skip repeats.
            val dumpData = Tick(name = bean.name, symbol = bean.symbol)
            if (!tickList.contains(dumpData)) {
                tickList.add(dumpData)
            }
        }
        adapter = MarketDetailAdapter(tickList)
        rv_market_detail.layoutManager = LinearLayoutManager(context)
        rv_market_detail.adapter = adapter
        adapter.bindToRecyclerView(rv_market_detail)
        rv_market_detail.setHasFixedSize(true)
        ll_item_titles.visibility = View.VISIBLE
        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        Log.d(TAG, "非自选===：" + adapter.data.size)

        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as Tick
            Log.d(TAG, "========点击：========$item")
            // Rows with an empty name are removed rather than opened, under the tickList lock
            // because the background parser may be walking the list.
            if (TextUtils.isEmpty(item.name)) {
                synchronized(tickList) {
                    adapter.remove(position)
                }

            } else {
                val intent = Intent(context, MarketDetail4Activity::class.java)
                intent.putExtra("symbol", item.symbol)
                intent.putExtra("name", item.name)
                // Launched through the host activity, so the result goes to the activity;
                // activity!! throws if the fragment is detached.
                activity!!.startActivityForResult(intent, 0)
            }

        }

    }

    /**
     * Only frames with a non-null "tick" are handled. The symbol is the second "_"-separated part
     * of the channel. For marketName "USDT" and symbol "btcusdt", lastIndexOf("usdt") is 3, so the
     * name becomes "BTC/USDT". An index of -1 (quote absent) or 0 (symbol is just the quote) drops
     * the frame.
     */
    fun handleData(data: String) {
        try {
            val json = JSONObject(data)
            Log.d(TAG, "====json:=$json")
            if (!json.isNull("tick")) {
                doAsync {
                    val dataItem = JsonUtils.jsonToBean(data, QuotesData::class.java)
                    val channel = dataItem.channel
                    val split = channel.split("_")
                    val symbol = split[1]
                    dataItem.tick.symbol = symbol
                    val index = symbol.lastIndexOf(marketName.toLowerCase())
                    if (index <= 0) {
                        return@doAsync
                    }
                    dataItem.tick.name =
                        symbol.substring(0, index).toUpperCase() + "/" + (marketName.toUpperCase())
                    Log.d(TAG, "============交易：=" + dataItem.tick.toString())
                    synchronized(tickList) {
                    for (tick in tickList) {
                        if (tick.symbol == dataItem.tick.symbol) {
                            // Only a tick that differs from the stored one triggers an update and
                            // a redraw. The row position comes from indexOf on the parsed tick,
                            // which depends on Tick equality.
                            if (tick != dataItem.tick) {
                                tick.updateTick(dataItem.tick)
                                uiThread {
                                    adapter.notifyItemChanged(
                                        tickList.indexOf(
                                            dataItem.tick
                                        )
                                    )
                                }
                            }

                        }
                    }
                    }
                }

            }

        } catch (e: Exception) {
            // Catches failures of the JSON parse done on the calling thread; the frame is dropped.
            e.printStackTrace()
        }
    }

    /**
     * Re-reads curIndex from the arguments on each visibility change.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        arguments?.let {
            curIndex = it.getInt(CUR_INDEX)
        }
    }


    private fun initSocket() {
        mSocketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {
            override fun onOpen(p0: ServerHandshake?) {
                Log.i(TAG, "onOpen")
                // Subscribes only after the handshake completes, since sending on an unopened
                // client throws.
                subMessage(symbols)
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i(TAG, "onClose" + reason)

            }

            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                if (bytes == null) {
                    return
                }
                // Frames arrive as gzip bytes; a null or blank result is ignored.
                val data = GZIPUtils.uncompressToString(bytes.array())
                if (data.isNullOrBlank()) return
                // answer the server heartbeat
                if (data.contains("ping")) {
                    val newData = data.replace("ping", "pong")
                    Log.d(TAG, "=====lllllllllllll=======$newData")
                    mSocketClient.send(newData)
                } else {
                    handleData(data)
                }
            }


            // Text frames are only logged; ticker data comes in binary frames.
            override fun onMessage(p0: String?) {
                Log.i(TAG, "onMessage")
            }

            override fun onError(ex: Exception?) {
                Log.i(TAG, "onError" + ex?.printStackTrace())

            }

        }
        mSocketClient.connect()

    }


    /**
     * Sends one 24-hour ticker subscription per symbol from a pool sized to the CPU count. Nothing
     * is sent when the list is empty or the client is missing or closed.
     */
    fun subMessage(s: ArrayList<CoinMapBean>?) {
        if (s.isNullOrEmpty()) {
            return
        }
        if (this::mSocketClient.isInitialized) {
            if (mSocketClient.isOpen) {
                val executorService =
                    Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
                if (!s.isNullOrEmpty()) {
                    for (str in s) {
                        executorService.submit {
                            Log.d(TAG, "====线程" + Thread.currentThread().name + "=====")
                            try {
                                mSocketClient.send(WsLinkUtils.tickerFor24HLink(str.symbol))
                            } catch (e: WebsocketNotConnectedException) {

                                // A lost connection fails only that symbol's send; the other tasks
                                // still run.
                                e.printStackTrace()
                            }

                        }
                    }
                }
                // shutdown lets the submitted sends finish and then frees the pool's threads.
                executorService.shutdown()


            }
        }

    }


    companion object {
        /**
         * Stores the market name and index as arguments, which onCreate reads back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: Int) =
            MarketDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(MARKET_NAME, param1)
                    putInt(CUR_INDEX, param2)
                }
            }
    }
}
