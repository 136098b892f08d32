/*
 * Shows one market's coin pairs in a sortable list and keeps their prices current from a websocket
 * feed. initData builds tickList from the coin map for the market named in the arguments, then
 * copies the same Tick objects into mainTickList, which header clicks sort, and normalTickList,
 * which the adapter shows. Each header click steps its column through ascending, descending and
 * original order and resets the other two columns. On resume a websocket client is created or
 * rebuilt and subscribes to a 24h ticker per symbol once open. Each gzip message is unpacked and
 * matched to a row by symbol; pause closes the socket.
 */
package com.selvolio.chainup.new_version.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.meldebex.news.util.JsonUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.base.LazyLoadBaseFragment
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.new_version.activity.MarketDetail4Activity
import com.selvolio.chainup.ui.adapter.MarketDetailAdapter
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.WsLinkUtils
import java.net.URI
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.fragment_market_detail.*
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class MarketTrendFragment : LazyLoadBaseFragment() {

    /**
     * Read from the "market_name" argument; it picks the coin map in initData, and its lowercase
     * form is the suffix that handleData cuts from incoming symbols.
     */
    private var marketName = ""

    private var curIndex = 0

    private var symbols = arrayListOf<CoinMapBean>()
    
    lateinit var adapter: MarketDetailAdapter

    /**
     * Rows in their original order, sorted only by type. A third header click restores this order,
     * and socket updates look up rows here.
     */
    private var tickList = arrayListOf<QuotesData.Tick>()

    /**
     * The adapter's own backing list. It is refilled in place with clear and addAll, so the
     * adapter keeps the same list reference.
     */
    private var normalTickList = arrayListOf<QuotesData.Tick>()

    /**
     * Working copy that header clicks sort; it holds the same Tick objects as the other two lists.
     */
    private var mainTickList = arrayListOf<QuotesData.Tick>()

    /**
     * Sort state for each column: 0 unsorted, 1 ascending, 2 descending. A click moves it 0 to 1
     * to 2 and back to 0.
     */
    var newPriceIndex = 0
    var nameIndex = 0
    var limitIndex = 0

    /**
     * Created in initSocket and replaced on each rebuild; callers check isInitialized before
     * touching it.
     */
    private lateinit var mSocketClient: WebSocketClient

    companion object {
        /**
         * Stores both parameters under the keys that initData and setUserVisibleHint read back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: Int) =
            MarketTrendFragment().apply {
                arguments = Bundle().apply {
                    putString("market_name", param1)
                    putInt("cur_index", param2)
                }
            }
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_market_detail
    }

    override fun initData() {
        arguments?.let {
            marketName = it.getString("market_name")
            curIndex = it.getInt("cur_index")
        }

        symbols = DataManager.getCoinMapByMarket(marketName)
        Log.d(TAG, "=====initData====${symbols.size}==")

        symbols.forEach {
            // Only name, symbol, newcoinFlag, price and volume come from the coin; the other
            // fields start as null, 0.0 or false until a socket update fills them.
            val quotes = QuotesData.Tick(null, null, null, null, 0.0, null, null, it.name, it.symbol, it.newcoinFlag, false, it.price, it.volume)
            // contains relies on Tick's equals, so whether duplicates are skipped depends on how
            // Tick defines equality.
            if (!tickList.contains(quotes)) {
                tickList.add(quotes)
            }
        }
        if (tickList.size > 1) tickList.sortBy { it.type }
        // addAll copies references, so a tick updated through tickList also changes the row shown
        // from normalTickList.
        mainTickList.addAll(tickList)
        normalTickList.addAll(tickList)
    }

    override fun initView() {
        adapter = MarketDetailAdapter(normalTickList)
        rv_market_detail?.layoutManager = LinearLayoutManager(context)
        rv_market_detail?.adapter = adapter
        rv_market_detail?.isNestedScrollingEnabled = false
        // If the RecyclerView is missing, initView returns here, so the click listener, sort
        // handlers and PublicInfoManager call are never set up.
        adapter.bindToRecyclerView(rv_market_detail ?: return)
        rv_market_detail?.setHasFixedSize(true)

        ll_item_titles?.visibility = View.VISIBLE
        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        Log.d(TAG, "非自选===：${adapter.data.size}")
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, i: Int) {
                // i is a position in the adapter's data, which is normalTickList.
                val item = adapter.data[i] as QuotesData.Tick
                Log.d(TAG, "========点击：========$item")
                // A row with an empty name is removed on click instead of opening the detail
                // screen.
                if (TextUtils.isEmpty(item.name)) {
                    adapter.remove(i)
                } else {
                    val coinMapBean = DataManager.getCoinMapBySymbol(item.symbol)
                    // The selected coin goes through a shared LiveData before the detail activity
                    // starts, and that activity reads it from there.
                    MarketDetail4Activity.liveData4CoinMapBean.postValue(coinMapBean)
                    MarketDetail4Activity.enter2(context!!)
                }

            }
        }
        setOnclick()

        PublicInfoManager.getCoinMapByArea()
    }

    /**
     * Sets first on exactly one tick, index 0, after clearing it on all the others. An empty list
     * returns early, so beans[0] is never read out of range.
     */
    fun setFristData(beans: ArrayList<QuotesData.Tick>){
        if(beans.isEmpty()){
            return
        }
        beans.forEach {
            it.first = false
        }
        beans[0].first  = true
    }
    fun setOnclick() {
        //排序=============================================================================================
        tv_name.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Resets the other two columns first, so only one column shows a sort arrow and
                // the next click on another column starts from ascending.
                refreshTransferImageView(0)
                when (nameIndex) {
                    0 -> {
                        // sortBy is stable, so the second sort by type keeps name order inside
                        // each type. For example, with types t1 < t2, [t2 ETH, t1 XRP, t1 BTC]
                        // sorted by name gives BTC, ETH, XRP, and then by type gives BTC, XRP,
                        // ETH.
                        if (mainTickList.size > 1)mainTickList.sortBy { it.name }
                        if (mainTickList.size > 1)mainTickList.sortBy { it.type }
                        setFristData(mainTickList)
                        normalTickList.clear()
                        normalTickList.addAll(mainTickList)
                        nameIndex = 1
                        iv_name_up?.setImageResource(R.mipmap.quotes_up_daytime)
                    }
                    1 -> {
                        // Same two-pass sort as ascending, but names run in descending order
                        // inside each type group.
                        if (mainTickList.size > 1)mainTickList.sortByDescending { it.name }
                        if (mainTickList.size > 1)mainTickList.sortBy { it.type }
                        setFristData(mainTickList)
                        normalTickList.clear()
                        normalTickList.addAll(mainTickList)
                        nameIndex = 2
                        iv_name_up?.setImageResource(R.mipmap.quotes_under_daytime)
                    }
                    2 -> {
                        // Shows the original order from tickList. mainTickList stays sorted, but
                        // the next sort click sorts it again anyway.
                        normalTickList.clear()
                        normalTickList.addAll(tickList)
                        nameIndex = 0
                        iv_name_up?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                    }
                }
                adapter.notifyDataSetChanged()
            }
        })
        tv_new_price.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                refreshTransferImageView(1)
                when (newPriceIndex) {
                    0 -> {
                        // Same two-pass pattern keyed on close, so prices are ordered inside each
                        // type group.
                        if (mainTickList.size > 1)mainTickList.sortBy { it.close }
                        if (mainTickList.size > 1)mainTickList.sortBy { it.type }
                        setFristData(mainTickList)
                        normalTickList.clear()
                        normalTickList.addAll(mainTickList)
                        newPriceIndex = 1
                        iv_new_price.setImageDrawable(activity?.getDrawable(R.mipmap.quotes_up_daytime))
                    }
                    1 -> {
                        if (mainTickList.size > 1)mainTickList.sortByDescending { it.close }
                        if (mainTickList.size > 1)mainTickList.sortBy { it.type }
                        setFristData(mainTickList)
                        normalTickList.clear()
                        normalTickList.addAll(mainTickList)
                        newPriceIndex = 2
                        iv_new_price.setImageDrawable(activity?.getDrawable(R.mipmap.quotes_under_daytime))
                    }
                    2 -> {
                        normalTickList.clear()
                        normalTickList.addAll(tickList)
                        newPriceIndex = 0
                        iv_new_price.setImageDrawable(activity?.getDrawable(R.mipmap.quotes_upanddown_default_daytime))
                    }
                }
                adapter.notifyDataSetChanged()
            }
        })
        tv_limit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                refreshTransferImageView(2)
                when (limitIndex) {
                    0 -> {
                        // Same two-pass pattern keyed on rose.
                        if (mainTickList.size > 1)mainTickList.sortBy { it.rose }
                        if (mainTickList.size > 1)mainTickList.sortBy { it.type }
                        setFristData(mainTickList)
                        normalTickList.clear()
                        normalTickList.addAll(mainTickList)
                        limitIndex = 1
                        iv_new_limit?.setImageResource(R.mipmap.quotes_up_daytime)
                    }
                    1 -> {
                        if (mainTickList.size > 1)mainTickList.sortByDescending { it.rose }
                        if (mainTickList.size > 1)mainTickList.sortBy { it.type }
                        setFristData(mainTickList)
                        normalTickList.clear()
                        normalTickList.addAll(mainTickList)
                        limitIndex = 2
                        iv_new_limit?.setImageResource(R.mipmap.quotes_under_daytime)
                    }
                    2 -> {
                        normalTickList.clear()
                        normalTickList.addAll(tickList)
                        limitIndex = 0
                        iv_new_limit?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                    }
                }
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * status is the column just clicked: 0 name, 1 price, 2 limit. Only the other two columns are
     * reset.
     */
    fun refreshTransferImageView(status: Int) {
        // Reset the sort icons and states of the other two columns
        when (status) {
            0 -> {
                iv_new_price?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                iv_new_limit?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                newPriceIndex = 0
                limitIndex = 0
            }
            1 -> {
                iv_name_up?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                iv_new_limit?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                nameIndex = 0
                limitIndex = 0
            }
            2 -> {
                iv_name_up?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                iv_new_price?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                nameIndex = 0
                newPriceIndex = 0
            }
        }
    }

    /**
     * Called from the socket thread. A channel whose second "_" piece is "btcusdt", with
     * marketName "USDT", gives lastIndexOf("usdt") = 3, so the coin part is "btc" and the name
     * becomes "BTC/USDT".
     */
    fun handleData(data:String){
        // The try covers only building the JSONObject. The doAsync body runs later on another
        // thread, so exceptions inside it are not caught here.
        try {
            val jsonObject = JSONObject(data)
            if(!jsonObject.isNull("tick")){
                // Parsing and matching run off the main thread. The row update and the adapter
                // notify go back to the UI thread.
                doAsync {
                    val quotesData = JsonUtils.convert2Quote(jsonObject.toString())
                    val split = quotesData.channel.split("_")
                    quotesData.tick.symbol = split[1]
                    // Requires an index above 0, so a symbol without the market suffix, or one
                    // that is only the suffix, is ignored.
                    if(split[1].lastIndexOf(marketName.toLowerCase()) > 0){
                        val coinName = quotesData.tick.symbol.substring(0, quotesData.tick.symbol.lastIndexOf(marketName.toLowerCase()))
                        quotesData.tick.name = coinName.toUpperCase()+"/"+marketName.toUpperCase()
                        tickList.forEach {
                            // A row is updated only if it differs from the parsed tick by equals;
                            // a row that already equals the incoming data is skipped.
                            if(it.symbol == quotesData.tick.symbol && it != quotesData.tick){
                                // The matched row is captured before the hop to the UI thread, so
                                // the update and notify act on that exact Tick.
                                val tick = it
                                uiThread {
                                    tick.updateTick(quotesData.tick)
                                    adapter.notifyItemChanged(normalTickList.indexOf(tick))
                                }
                            }
                        }
                    }
                }
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        arguments?.let {
            // Re-reads cur_index from the arguments on every visibility change.
            curIndex = it.getInt("cur_index")
        }
    }

    private fun initSocket(){
        // Each call builds a new client object for ApiConstants.SOCKET_ADDRESS and overwrites the
        // field.
        mSocketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)){
            override fun onOpen(handshakedata: ServerHandshake?) {
                // Subscribing waits for onOpen because subMessage does nothing while the client is
                // not open.
                subMessage(symbols)
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i(TAG, "onClose${reason}")
            }

            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                if(bytes == null) {return}
                // Binary frames are gzip-compressed; the whole backing array of the buffer is
                // unpacked.
                val result = GZIPUtils.uncompressToString(bytes.array())
                if(result == null || result.isBlank()){}
                else if(result.contains("ping")){
                    // Heartbeat: any message containing "ping" is sent back with "ping" replaced
                    // by "pong". Other non-blank text goes to handleData.
                    mSocketClient.send(result.replace("ping", "pong"))
                }else{
                    handleData(result)
                }
            }
            override fun onMessage(message: String?) {
                // Text frames are only logged; ticker data arrives as binary.
                Log.i(TAG, "onMessage")
            }

            override fun onError(ex: Exception?) {
                Log.i(TAG, "onError${ex?.printStackTrace()}")
            }
        }
        mSocketClient.connect()

    }

    fun subMessage(symbols:ArrayList<CoinMapBean>?){
        // Does nothing for a null or empty list, or when the client is missing or not open.
        if(symbols == null || symbols.isEmpty() || !::mSocketClient.isInitialized || !mSocketClient.isOpen){
            return
        }
        val fixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
        if (symbols!!.isNotEmpty()) {
            try {
                symbols.forEach {
                    // Each send has its own catch, so one failed subscription does not stop the
                    // rest.
                    try {
                        mSocketClient.send(WsLinkUtils.tickerFor24HLink(it.symbol))
                    } catch (e: WebsocketNotConnectedException) {
                        e.printStackTrace()
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onFragmentResume() {
        // Three cases: no client yet, so create one; a client that is not open, so close it and
        // rebuild; an open client, so resubscribe every symbol.
        if(!::mSocketClient.isInitialized){
            initSocket()
        }else{
            if(!mSocketClient.isOpen){
                mSocketClient.close()
                initSocket()
            }else{
                subMessage(symbols)
            }
        }
        Log.d(TAG, "market:${marketName}=可见=========")
        // Reapplied on each resume, so a change to the rise and fall color setting shows the next
        // time the list becomes visible.
        adapter.colorRiseType = PublicInfoManager.getInstance().getColorType()

    }

    override fun onFragmentPause() {
        Log.d(TAG, "market:${marketName}=不可见=========")
        if(::mSocketClient.isInitialized){
            if (mSocketClient.isOpen){
                // close starts the close handshake without waiting for it; isOpen is false at once,
                // so onFragmentResume builds a new client.
                mSocketClient.close()
            }
        }
    }
}
