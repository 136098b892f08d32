/*
 * Shows the live 24-hour tickers of every pair quoted in one market as a lazily loaded list.
 * initData builds one Tick per coin of the market, and the lazy-load hooks open or close a
 * WebSocket, whose onOpen sends one subscription per symbol. Incoming gzip frames are unpacked and
 * pings are answered, while ticker frames go to handleData, which updates the matching Tick in
 * place and refreshes its row. Three header columns cycle the list through ascending, descending
 * and original order, and all three lists hold the same Tick objects, so live updates reach
 * whichever order is shown.
 */
package com.selvolio.chainup.new_version.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.base.LazyLoadFragment
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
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

class NewVersionDetailMarketFragment : LazyLoadFragment() {
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: Int ) =
            NewVersionDetailMarketFragment().apply {
                arguments = Bundle().apply {
                    putString("market_name", param1)
                    putInt("cur_index", param2)
                }
            }
    }
    private var curIndex:Int=0
    private var symbols: ArrayList<CoinMapBean> = arrayListOf()
    /**
     * Master list in its initial type order. It is what the third click on any column restores,
     * and handleData searches it for updates.
     */
    private var tickList = ArrayList<QuotesData.Tick>()
    /**
     * The list the adapter was built with, so it is changed in place with clear/addAll and must be
     * followed by a notify call.
     */
    private var normalTickList = ArrayList<QuotesData.Tick>()
    /**
     * Working copy that the column handlers re-sort. It holds the same Tick instances as tickList.
     */
    private var mainTickList = ArrayList<QuotesData.Tick>()

    private var marketName = ""
    private lateinit var mSocketClient: WebSocketClient
    lateinit var adapter: MarketDetailAdapter
    /**
     * Lazy-load hook. An open socket only needs the subscriptions re-sent. Otherwise any old
     * client is closed and a new one is built, and that client subscribes in its own onOpen.
     */
    override fun loadData() {
        Log.d(TAG, "market:$marketName=isViewCreated:${isViewCreated()},isVisible2User:${isVisible2User()},isParentVisible:${isParentVisible()},isDataLoaded:${isDataLoaded()}==========")

        if (::mSocketClient.isInitialized && mSocketClient.isOpen){
            subMessage(symbols)
        }else{
            if (::mSocketClient.isInitialized) mSocketClient.close()
            initSocket()
        }
    }

    override fun cancelLoadData() {
        Log.d(TAG, "======cancelLoadData:$marketName========")
        if (::mSocketClient.isInitialized && mSocketClient.isOpen){
            // close starts the close handshake and returns without waiting for it.
            mSocketClient.close()
        }
    }

    override fun initView() {
        adapter = MarketDetailAdapter(normalTickList)
        rv_market_detail?.layoutManager = LinearLayoutManager(context)
        rv_market_detail?.adapter = adapter
        rv_market_detail?.isNestedScrollingEnabled = false
        // If the RecyclerView is absent, initView returns here, so the empty view, the click
        // listener and the column handlers are not set up.
        adapter.bindToRecyclerView(rv_market_detail ?: return)
        rv_market_detail?.setHasFixedSize(true)
        ll_item_titles?.visibility= View.VISIBLE
        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        Log.d(TAG,"非自选===："+adapter.data.size)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val tick = adapter.data[position] as QuotesData.Tick
                Log.d(TAG, "========点击：========$tick")
                // A tick with an empty name is dropped from the adapter. Otherwise its coin map is
                // posted to the detail screen's LiveData before that screen is opened; postValue
                // can be called from any thread.
                if (TextUtils.isEmpty(tick.name)){
                    adapter.remove(position)
                }else{
                    val coinItem = DataManager.getCoinMapBySymbol(tick.symbol)
                    MarketDetail4Activity.liveData4CoinMapBean.postValue(coinItem)
                    MarketDetail4Activity.enter2(context!!)
                }
            }
        }

        setOnclick()
        PublicInfoManager.getCoinMapByArea()
    }
    /**
     * Sort state of each header column: 0 is original order, 1 is ascending, 2 is descending. Each
     * click advances the state by one.
     */
    var newPriceIndex =0
    var nameIndex =0
    var limitIndex =0


    /**
     * Flags only the first element as first and clears the flag on all others. An empty list is
     * left untouched.
     */
    fun setFristData(beans: ArrayList<QuotesData.Tick>){
        if (beans.isEmpty()){ return }
        beans.forEach { it.first=false }
        beans[0].first=true

    }
    fun setOnclick(){
        // Each column handler first resets the other two columns, then sorts by its key and
        // afterwards by type. Kotlin's sortBy is stable, so the list ends up grouped by type with
        // the key order kept inside each group. For example, names B,A with types 1,0 become A,B
        // ascending.
        tv_name?.setOnClickListener {
            refreshTransferImageView(0)
            when(nameIndex){
                0->{
                    if (mainTickList.size>1) mainTickList.sortBy { it.name }
                    if (mainTickList.size>1) mainTickList.sortBy { it.type }
                    setFristData(mainTickList)
                    normalTickList.clear()
                    normalTickList.addAll(mainTickList)
                    nameIndex =1
                    iv_name_up?.setImageResource(R.mipmap.quotes_up_daytime)
                }
                1->{
                    if (mainTickList.size>1) mainTickList.sortByDescending { it.name }
                    if (mainTickList.size>1) mainTickList.sortBy { it.type }
                    setFristData(mainTickList)
                    normalTickList.clear()
                    normalTickList.addAll(mainTickList)
                    nameIndex =2
                    iv_name_up?.setImageResource(R.mipmap.quotes_under_daytime)
                }
                // A third click copies tickList back rather than sorting again, which restores the
                // order built in initData.
                2->{
                    normalTickList.clear()
                    normalTickList.addAll(tickList)
                    nameIndex =0
                    iv_name_up?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                }
            }
            adapter.notifyDataSetChanged()
        }
        tv_new_price?.setOnClickListener {
            refreshTransferImageView(1)
            when(newPriceIndex){
                0->{
                    if (mainTickList.size>1) mainTickList.sortBy { it.close }
                    if (mainTickList.size>1) mainTickList.sortBy { it.type }
                    setFristData(mainTickList)
                    normalTickList.clear()
                    normalTickList.addAll(mainTickList)
                    newPriceIndex =1
                    iv_new_price?.setImageResource(R.mipmap.quotes_up_daytime)
                }
                1->{
                    if (mainTickList.size>1) mainTickList.sortByDescending { it.close }
                    if (mainTickList.size>1) mainTickList.sortBy { it.type }
                    setFristData(mainTickList)
                    normalTickList.clear()
                    normalTickList.addAll(mainTickList)
                    newPriceIndex =2
                    iv_new_price?.setImageResource(R.mipmap.quotes_under_daytime)
                }
                2->{
                    normalTickList.clear()
                    normalTickList.addAll(tickList)
                    newPriceIndex =0
                    iv_new_price?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                }
            }
            adapter.notifyDataSetChanged()
        }
        tv_limit?.setOnClickListener {
            refreshTransferImageView(2)
            when(limitIndex){
                0->{
                    if (mainTickList.size>1) mainTickList.sortBy { it.rose }
                    if (mainTickList.size>1) mainTickList.sortBy { it.type }
                    setFristData(mainTickList)
                    normalTickList.clear()
                    normalTickList.addAll(mainTickList)
                    limitIndex =1
                    iv_new_limit?.setImageResource(R.mipmap.quotes_up_daytime)
                }
                1->{
                    if (mainTickList.size>1) mainTickList.sortByDescending { it.rose }
                    if (mainTickList.size>1) mainTickList.sortBy { it.type }
                    setFristData(mainTickList)
                    normalTickList.clear()
                    normalTickList.addAll(mainTickList)
                    limitIndex =2
                    iv_new_limit?.setImageResource(R.mipmap.quotes_under_daytime)
                }
                2->{
                    normalTickList.clear()
                    normalTickList.addAll(tickList)
                    limitIndex =0
                    iv_new_limit?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                }
            }
            adapter.notifyDataSetChanged()
        }

    }
    /**
     * Resets the icons and the states of the two columns other than status, so a newly clicked
     * column always starts from state 0.
     */
    fun refreshTransferImageView(status:Int){
        when(status){
            0->{
                iv_new_price?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                iv_new_limit?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                newPriceIndex = 0
                limitIndex = 0
            }
            1->{
                iv_name_up?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                iv_new_limit?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                nameIndex = 0
                limitIndex = 0
            }
            2->{
                iv_name_up?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                iv_new_price?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                nameIndex = 0
                newPriceIndex = 0
            }
        }
    }
    override fun onResume() {
        super.onResume()
        Log.d(TAG,"====curMarkName:=="+marketName)
        Log.d(TAG,"========likesssss=========="+LikesManager.getItems().size)
    }

    /**
     * Each coin becomes a Tick that has only its name, symbol and new-coin flag set until ticker
     * data arrives. A Tick that compares equal to one already in the list is skipped, and the
     * result is sorted by type and copied into both the display list and the working list.
     */
    override fun initData() {
        arguments?.let {
            // If the arguments are missing, marketName stays empty and the coin lookup below runs
            // with that empty name.
            marketName = it.getString("market_name")
            curIndex = it.getInt("cur_index")
        }

        symbols=DataManager.getCoinMapByMarket(marketName)
        for (item in symbols){
            val tick = QuotesData.Tick(name = item.name, symbol = item.symbol, newcoinFlag = item.newcoinFlag)
            if (!tickList.contains(tick)){
                tickList.add(tick)
            }
        }
        if (tickList.size>1)tickList.sortBy { it.type }
        mainTickList.addAll(tickList)
        normalTickList.addAll(tickList)
    }
    fun mainList(){
        // Reorders symbols in place by new-coin flag, which changes the order in which subMessage
        // later sends subscriptions.
        if (symbols.size>1)symbols.sortBy { it.newcoinFlag }
    }
    override fun setLayoutId(): Int {
        return R.layout.fragment_market_detail
    }

    /**
     * Only JSON containing a tick field is handled. Anything that fails to parse on this thread is
     * caught and printed, so one bad frame does not stop the socket callback.
     */
    fun handleData(data: String) {
        try {
            val json = JSONObject(data)
            Log.d(TAG, "====json:=$json")
            if (!json.isNull("tick")) {
                // Parsing runs on a background thread; list updates and the adapter notification
                // are posted to the UI thread, where the sort handlers also change the lists.
                doAsync {
                    val quotesData = JsonUtils.jsonToBean(data, QuotesData::class.java)
                    // The symbol is the second underscore-separated part of the channel, so a
                    // channel with no underscore throws inside the background block.
                    val symbol = quotesData.channel.split("_")[1]
                    quotesData.tick.symbol = symbol
                    //解析交易对
                    val marketIndex = symbol.lastIndexOf(marketName.toLowerCase())
                    // The market name must appear after at least one character of the symbol. With
                    // marketName "USDT" and symbol "btcusdt", lastIndexOf gives 3, so the name
                    // becomes "BTC/USDT". A match at 0 or no match drops the frame.
                    if (marketIndex > 0) {
                        quotesData.tick.name = symbol.substring(
                            0,
                            marketIndex
                        ).toUpperCase() + "/" + marketName.toUpperCase()
                    } else {
                        return@doAsync
                    }
                    Log.d(TAG, "============交易：=${quotesData.tick.toString()}")
                    uiThread {
                    tickList.forEach {
                        // Stored ticks that compare equal to the incoming one are left alone.
                        // Otherwise the incoming values are copied into the shared instance, which
                        // the displayed list also holds.
                        if(it.symbol == quotesData.tick.symbol && it != quotesData.tick){
                            //重复的不处理
                            it.updateTick(quotesData.tick)
                                adapter.apply {
                                    // The row is looked up by identity in the displayed list, so
                                    // the current sort order is respected.
                                    val tick = it
                                    val index = normalTickList.indexOfFirst { t -> t === tick }
                                    if (index >= 0) notifyItemChanged(index)
                                }
                        }
                    }
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun initSocket() {//初始化WebSocket
        var uri: URI? = null
        uri = URI(ApiConstants.SOCKET_ADDRESS)
        mSocketClient = object : WebSocketClient(uri) {
            // Frames arrive gzip-compressed. array() reads the buffer's whole backing array, and
            // blank or null results are ignored.
            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                if (bytes == null) {
                    return
                }
                val message = GZIPUtils.uncompressToString(bytes.array())
                if (message != null && !message.isBlank()) {
                    // Any message containing "ping" is echoed back with every "ping" replaced by
                    // "pong", as the keep-alive reply. It is not passed to handleData.
                    if (message.contains("ping")) {
                        val pong = message.replace("ping", "pong")
                        Log.d(TAG,"=====lllllllllllll======="+pong)
                        mSocketClient.send(pong)
                    } else {
                        handleData(message)
                    }
                }
            }

            // Text frames are only logged, so all data has to come as binary frames.
            override fun onMessage(message: String?) {
                Log.i(TAG, "onMessage")
            }

            override fun onOpen(handshakedata: ServerHandshake?) {
                Log.i(TAG, "onOpen")
                // Subscriptions are sent from the socket's callback thread once the handshake
                // completes, so a fresh connection always subscribes without waiting for loadData.
                subMessage(symbols)
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i(TAG, "onClose$reason")
            }

            override fun onError(ex: java.lang.Exception?) {
                Log.i(TAG, "onError" + ex?.printStackTrace())
            }
        }
        mSocketClient.connect()
    }

    /**
     * Returns without sending anything when there are no symbols yet or the socket is not open. An
     * empty symbols list therefore means no subscriptions.
     */
    fun subMessage(symbols: ArrayList<CoinMapBean>?) {
        if (symbols==null || symbols.isEmpty()){
            return
        }
        if (!::mSocketClient.isInitialized || !mSocketClient.isOpen) {
            return
        }
        val threadCounts = Runtime.getRuntime().availableProcessors()
        Executors.newFixedThreadPool(threadCounts)
        if (!symbols.isNullOrEmpty()) {
            try {
                // Each coin gets its own try, so a not-connected error on one send is printed and
                // the loop goes on to the remaining coins.
                symbols!!.forEach { coin ->
                    //订阅行情
                    try {
                        mSocketClient.send(WsLinkUtils.tickerFor24HLink(coin.symbol))
                        Log.d(TAG,"====线程"+Thread.currentThread().name+"=====")
                    }catch (e:WebsocketNotConnectedException){
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Closes an open socket when the fragment stops. The next loadData then finds it closed and
     * builds a new client.
     */
    override fun onStop() {
        super.onStop()
        if (::mSocketClient.isInitialized && mSocketClient.isOpen){
            mSocketClient.close()
        }
        Log.d(TAG,"=======onStop()========")
    }

}
