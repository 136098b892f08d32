/*
 * Shows live market data for one trading pair over a WebSocket. getData builds the client and,
 * once it opens, requests K-line history and the 24h ticker; the live K-line subscription is sent
 * only after the history has been parsed. Each gzip frame is decompressed and passed to
 * handleData, which routes it by its "data" or "tick" field and its channel. The period tabs and
 * the popup change `time` and re-subscribe, and choosing another pair swaps `symbol` the same way.
 * `klineData` is written from background threads under `klineLock`, while all view changes are
 * posted back with runOnUiThread.
 */
package com.selvolio.chainup.new_version.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.meldebex.news.util.JsonUtils
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.NewTransactionData
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.TransactionData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import com.selvolio.chainup.new_version.kline.data.DataManager
import com.selvolio.chainup.new_version.kline.data.KLineChartAdapter
import com.selvolio.chainup.ui.activity.ChooseSymbolActivity
import com.selvolio.chainup.ui.adapter.KlineScaleAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.ui.newi.QuotesDetailObserver
import com.selvolio.chainup.ui.newi.main1.SelectCoinMapActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.SymbolInterceptUtils
import com.selvolio.chainup.util.WsLinkUtils
import java.math.BigDecimal
import java.net.URI
import java.nio.ByteBuffer
import kotlinx.android.synthetic.main.activity_test_mk.*
import kotlinx.android.synthetic.main.pop_quotes_times.view.*
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor
import org.json.JSONObject

/**
 *  @describe 行情详情
 */
class TestMKActivity : NewBaseActivity() {
    /**
     *   @describe 气泡框
     */
    private var timePop: PopupWindow? = null

    // 是否显示K线指标面板
    var isShow = false
    /**
     *  @describe k线数据
     */
    var klineData = ArrayList<KLineBean>()

    /**
     * Guards `klineData`: handlerKLineHistory replaces the whole list, and live ticks in
     * handleData replace or append bars, both from doAsync threads.
     */
    private val klineLock = Any()

    /**
     *  @describe k线图、分时图adapter
     */
    val adapter: KLineChartAdapter by lazy {
        // Created on first use; onCreate hands it to `v_kline`, history adds it a batch of bars
        // with addFooterData, and live ticks change or add single bars.
        KLineChartAdapter()
    }

    /**
     *  行情详情观察者
     */
    private var quotesDetailObserver: QuotesDetailObserver = QuotesDetailObserver.getQuotesDetailObserver()

    private var beforeActivity = ""

    /**
     *  @describe 主图viewList
     */
    private var tradeDealViewList = ArrayList<View>()

    /**
     *  @describe 卖viewList
     */
    private var sellViewList: MutableList<View> = ArrayList()

    /**
     * @describe 买viewList
     */
    private var buyViewList: MutableList<View> = ArrayList()

    /**
     *  @describe k线tab集合
     */
    private val klineTexts: ArrayList<TextView> by lazy {
        // Order matters: index i pairs with `ll[i]` in selectKLineScale, and index 0 (the
        // share-time tab) is the only one that switches the chart to line drawing.
        arrayListOf(
                tv_share_time,
                tv_minute1,
                tv_minute5,
                tv_minute15,
                tv_minute30,
                tv_minute60,
                tv_more
        )
    }
    /**
     * @describe 实时成交集合
     */
    private var newTransactions: ArrayList<NewTransactionData.NewTransactionDetail> = ArrayList()


    private var subIndex = -1

    /**
     * 当前币对
     */
    open var symbol: String = "btcusdt"
    /**
     *  @describe  当前币对名称
     */
    lateinit var name: String
    /**
     *  @describe 当前K线时间
     */
    open var time: String = "30min"

    // 上一次的收盘价
    private var lastClose = "0"

    // 当前显示的Fragment
    var currentFragment: Fragment = Fragment()

    // WebSocket连接
    private lateinit var mSocketClient: WebSocketClient
    /**
     * Nothing is queued: a message sent before the client exists, or while it is not open, is only
     * logged and then dropped. Each accepted send runs on a newly started thread.
     */
    protected fun sendMessage(msg: String) {
        Log.i(TAG, msg)
        if (!::mSocketClient.isInitialized) {
            return
        }
        if (mSocketClient.isOpen) {
            Thread(Runnable { mSocketClient.send(msg) }).start()
        }
    }

    private var mainIndex: Int = 0

    /**
     * 切换Fragment
     */
    fun switchFragment(targetFragment: Fragment) {
        // A fragment not yet added goes into fragment_container; one already added is only shown.
        // In both cases the previous `currentFragment` is hidden, not removed, so it keeps its
        // state for a later switch back.
        val transaction = supportFragmentManager.beginTransaction()
        if (!targetFragment.isAdded) {
            transaction
                    .hide(currentFragment)
                    .add(R.id.fragment_container, targetFragment)
                    .commit()
            System.out.println("还没添加呢")
        } else {
            transaction.hide(currentFragment).show(targetFragment).commit()
        }
        currentFragment = targetFragment
    }

    /**
     * Order matters: the layout must be set before the synthetic view properties are used, and the
     * adapter is attached with a loading state before getData, so that incoming bars have a chart
     * to land in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_mk)
        context = this
        // 初始仓位的选择是由传入的币对名称决定的
        name = (intent.getStringExtra("name") ?: "BTC/USDT")
        tv_title?.let {
            it.text = name
        }
        // Falls back to "btcusdt" when no symbol is passed; every subscription below is built from
        // this value.
        symbol = intent.getStringExtra("symbol") ?: "btcusdt"

        v_kline?.let {
            it.setAdapter(adapter)
        }
        // The chart background is drawn as a 5 by 5 grid.
        v_kline?.setGridRows(5)
        v_kline?.setGridColumns(5)
        v_kline?.justShowLoading()

        // getData assigns `mSocketClient` synchronously, and only the connect runs on a worker
        // thread. That is why the tab listeners that initView attaches can rely on the lateinit
        // field being set.
        getData()
        initView()
    }


    override fun onResume() {
        super.onResume()
        // Refreshes the collect icon from LikesManager each time the screen comes back to the
        // front.
        collectCoin()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::mSocketClient.isInitialized) {
            mSocketClient.close()
        }
    }


    fun initView() {
        ib_back?.setOnClickListener {
            // Unsubscribes every channel for the current symbol and period before closing. If the
            // socket is not open, sendMessage drops these messages.
            unsubAllWsLink()
            finish()
        }

        tv_title?.setOnClickListener {
            val intent = Intent(this, SelectCoinMapActivity::class.java )
            intent.putExtra("curSymbol", symbol)
            startActivityForResult(intent, SelectCoinMapActivity.CODE_CHOOSE_SYMBOL)
        }

        // 初始化K线时间
        tv_minute1.text = "1" + getString(R.string.minute)
        tv_minute5.text = "5" + getString(R.string.minute)
        tv_minute15.text = "15" + getString(R.string.minute)
        tv_minute30.text = "30" + getString(R.string.minute)
        // The sixth tab is labelled as one hour, not as sixty minutes.
        tv_minute60.text = "1" + getString(R.string.hour)
        collectCoin()

        tv_target?.setOnClickListener {
            // Toggles the indicator panel; `isShow` tracks its visibility.
            isShow = !isShow
            ly_kline_panel.visibility =
                if (isShow) View.VISIBLE else View.GONE
        }

        btn_depth?.setOnClickListener {
            switchTab(true)
        }

        btn_new_deal?.setOnClickListener {
            switchTab(false)
        }


        // The helpers that follow run once, and selectKLineScale must run before the tv_more
        // listener below, because that listener replaces the one selectKLineScale gave tv_more.
        initTradeDealView()

        // 市场深度
        initDepthView()

        // 主图指标
        mainKLineTargetPanel()

        // K线图选择
        selectKLineScale()

        // The popup is rebuilt on every tap, so its list is always given the current `time`.
        tv_more?.setOnClickListener {
            initPop()
            tv_more.setTextColor(ContextCompat.getColor(this, R.color.main_color))
            tv_more.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up, 0)
            timePop?.showAsDropDown(tv_more, -20, -20)
        }
    }

    /**
     * The icon shows whether LikesManager holds the current symbol, and this runs from both
     * initView and onResume.
     */
    private fun collectCoin() {
        // 收藏
        val drawable = if (LikesManager.isExisted(symbol))
            R.mipmap.ic_collected else R.mipmap.ic_collect

        iv_collect?.let {
            it.setImageResource(drawable)
        }
        iv_collect?.setOnClickListener {
            // A tap opens HorizonMarketDetailActivity with the fixed period "30min", whatever the
            // current `time` is.
            HorizonMarketDetailActivity.enter2(context, "30min")
        }
    }


    /**
     *  @describe 切换深度/最新成交
     *  @param isDepth 是否切换到深度
     */
    private fun switchTab(isDepth: Boolean) {
        // Of these four branches, the two for the chosen tab give it the underline drawable and
        // main_color. The other two strip the drawable from the other tab and give it
        // main_font_color.
        if (isDepth) {
            btn_depth.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.shape_depth_deal)
        } else {
            btn_new_deal.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.shape_depth_deal)
        }

        if (!isDepth) {
            btn_depth.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            btn_new_deal.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }

        if (isDepth) {
            btn_depth.setTextColor(ContextCompat.getColor(this, R.color.main_color))
        } else {
            btn_new_deal.setTextColor(ContextCompat.getColor(this, R.color.main_color))
        }

        if (!isDepth) {
            btn_depth.setTextColor(ContextCompat.getColor(this, R.color.main_font_color))
        } else {
            btn_new_deal.setTextColor(ContextCompat.getColor(this, R.color.main_font_color))
        }
    }


    private fun selectKLineScale() {
        // The first five configured periods are used, so subList throws if getKlineScale returns
        // fewer than five.
        val klineDatas = PublicInfoManager.getKlineScale()
        val ll = klineDatas.subList(0, 5)
        // `ll` holds "1min" followed by the first five configured periods, e.g. for periods [a, b,
        // c, d, e, f] it is ["1min", a, b, c, d, e], so tv_share_time maps to "1min" and
        // tv_minute1 to a. tv_more (index 6) has no entry, but its listener set here is replaced
        // in initView.
        ll.add(0, "1min")
        for (i in klineTexts.indices) {
            klineTexts[i].setOnClickListener { _ ->

                // 隐藏十字线
                v_kline?.let {
                    // Hides the crosshair so that a selection from the old period is not left on
                    // screen.
                    it.hideSelectData()
                }

                for (text in klineTexts) {
                    text.textColor = ContextCompat.getColor(context, R.color.gray)

                }

                klineTexts[i].textColor = ContextCompat.getColor(context, R.color.main_color)

                // Only the share-time tab (index 0) draws the main chart as a line.
                v_kline?.setMainDrawLine(i == 0)
                switchKLineScale(ll[i])
                tv_more?.let {
                    it.text = getString(R.string.more)
                }
                tv_more?.let {
                    it.setTextColor(ContextCompat.getColor(this, R.color.gray))
                }

                tv_more?.let {
                    it.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0)
                }
                // All tab periods are intraday, so the axis keeps hours and minutes; the popup
                // periods set their own formats.
                adapter.setDateFormat("MM-dd HH:mm")
            }
        }
    }

    /**
     *    @describe 切换K线周期
     * @param kLineScale 传入的周期
     */
    private fun switchKLineScale(kLineScale: String) {
        // Nothing is sent when the period is unchanged. The unsubscribe must use the old `time`,
        // so it is sent before `time` is reassigned. History is then requested, and
        // handlerKLineHistory subscribes again once that history arrives.
        if (time != kLineScale) {
            sendMessage(WsLinkUtils.getKlineNewLink(symbol, time, false).json) // 取消订阅旧K线
            time = kLineScale
            sendMessage(WsLinkUtils.getKLineHistoryLink(symbol, time).json) // 获取K线历史
            sendMessage(WsLinkUtils.getKlineNewLink(symbol, time).json) // 发送订阅最新K线的消息
        }
        // When the socket is not open, the messages above were dropped; getData reconnects, and
        // its onOpen requests history for the new `time`.
        if (!mSocketClient!!.isOpen) {
            getData()
        }


    }


    private fun initPop() {
        // A transparent background together with isOutsideTouchable lets a touch outside the popup
        // close it.
        timePop = PopupWindow(this)
        timePop?.let {
            it.width = ViewGroup.LayoutParams.WRAP_CONTENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        timePop?.let {
            it.isOutsideTouchable = true
        }
        // PopupWindow浮动下拉框布局
        val view = layoutInflater.inflate(R.layout.pop_quotes_times, null)

        // 设置每行点击事件
        view.rv_kline_scale?.let {
            // Freezes layout and scrolling of the period list.
            it.isLayoutFrozen = true
        }
        view.rv_kline_scale?.let {
            it.layoutManager = LinearLayoutManager(context)
        }

        val subList = PublicInfoManager.getKlineScale()
        // Only periods from index 5 onward appear here, beyond the ones the tabs cover, and this
        // also requires at least five entries.
        val subList2 = subList.subList(5, subList.size)
        val timeParamAdapter = KlineScaleAdapter(subList2, time)
        view.rv_kline_scale?.let {
            it.adapter = timeParamAdapter
        }
        timePop?.let {
            it.contentView = view
        }



        // `position` indexes `subList2`, the same list the adapter displays.
        timeParamAdapter.setOnItemClickListener { _, _, position ->
            switchKlineMoreScale(subList2[position])
        }
    }

    /**
     * Only "4h", "1day", "1week" and "1month" are handled. Any other value still greys the tabs
     * and closes the popup, but it leaves the period and the label unchanged.
     */
    private fun switchKlineMoreScale(scale: String) {
        // 切换到更多的K线周期
        for (i in klineTexts.indices) {
            klineTexts[i].textColor = ContextCompat.getColor(context, R.color.gray)
        }
        tv_more.setTextColor(ContextCompat.getColor(this, R.color.main_color))
        tv_more.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0)

        timePop?.dismiss()

        // The date format is matched to the period: "4h" keeps hours and minutes, day and week
        // show the full date, and month shows year and month.
        when (scale) {
            "4h" -> {
                tv_more.text = "4" + getString(R.string.hour)
                switchKLineScale("4h")
                adapter.setDateFormat("MM-dd HH:mm")
            }
            "1day" -> {
                tv_more.text = getString(R.string.day)
                switchKLineScale("1day")
                adapter.setDateFormat("yyyy-MM-dd")
            }
            "1week" -> {
                tv_more.text = getString(R.string.week)
                switchKLineScale("1week")
                adapter.setDateFormat("yyyy-MM-dd")
            }
            "1month" -> {
                tv_more.text = getString(R.string.month)
                switchKLineScale("1month")
                adapter.setDateFormat("yyyy-MM")
            }
        }
    }


    private fun getData() {
        // Each call builds a new client, so the old one is closed first. The connect call
        // runs on a worker thread.
        if (::mSocketClient.isInitialized) {
            mSocketClient.close()
        }
        // Its callbacks run on the client's own thread. All view work goes through the handlers,
        // which post back to the UI thread.
        mSocketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                Log.i("WS", "onOpen")
                // close() does nothing while a client is still connecting, so a connection that
                // opens after it was replaced, or after the screen was destroyed, is closed here.
                if (mSocketClient !== this || isDestroyed) {
                    close()
                    return
                }
                // Each send is guarded by isOpen and also catches WebsocketNotConnectedException,
                // in case the socket closes between the check and the send.
                Thread {
                    if (isOpen) {
                        try {
                            // WebSocket建立后开始订阅
                            mSocketClient?.let {
                                // Only history and the ticker are requested here. The live K-line
                                // subscription follows from handlerKLineHistory, and the trade
                                // subscription follows from handleData.
                                it.send(WsLinkUtils.getKLineHistoryLink(symbol, time).json)
                            }

                            // 24h行情
                            mSocketClient?.let {
                                // tickerFor24HLink returns a ready string, so no `.json` is taken
                                // here, unlike the other links.
                                it.send(WsLinkUtils.tickerFor24HLink(symbol))
                            }


                        } catch (e: WebsocketNotConnectedException) {
                            e.printStackTrace()
                        }
                    }
                }.start()
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i("WS", "onClose")
            }

            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                // Frames arrive gzip-compressed and are decompressed before any check; blank
                // results are ignored.
                val string = GZIPUtils.uncompressToString(bytes?.array())
                if (!string.isNullOrBlank()) {
                    // Any payload containing "ping" is sent back with every "ping" replaced by
                    // "pong". It still goes on to handleData, where a payload with neither "data"
                    // nor "tick" matches no branch.
                    if (string.contains("ping")) {
                        val pong = string.replace("ping", "pong")
                        mSocketClient?.let {
                            it.send(pong)
                        }
                    }
                    handleData(string)
                }

            }

            override fun onMessage(message: String?) {
                // Plain-text frames are only logged; all data is expected in the binary branch
                // above.
                Log.i("WS", "onMessage")
            }

            override fun onError(ex: Exception?) {
                Log.i("WS", "onError")
            }
        }
        // Connecting runs off the calling thread; onOpen fires later, on the client's thread.
        Thread {
            // 和WebSocket服务端连接
            mSocketClient.connect()
            Log.i(TAG, "connect")
        }.start()
    }


    /**
     *  @describe k线历史数据处理
     *
     */
    private fun handlerKLineHistory(data: String) {
        // Parsing and indicator calculation run in the background. DataManager.calculate runs
        // before the list is published, so the adapter only receives bars whose indicators are
        // already filled.
        doAsync {
            val jsonData = JSONObject(data)
            val listType = object : TypeToken<ArrayList<KLineBean>>() {}.type
            val gson = GsonBuilder().setPrettyPrinting().create()
            val history: ArrayList<KLineBean> = gson.fromJson(jsonData.getJSONArray("data")
                    .toString(), listType)

            DataManager.calculate(history)
            // The reference is swapped under the lock, so a live tick handler sees either the old
            // list or the new one, never one half built.
            synchronized(klineLock) { klineData = history }

            runOnUiThread {
                adapter.addFooterData(history)
                v_kline.startAnimation()
                v_kline.refreshEnd()
                // Subscribing to live bars only after history has loaded means each tick can be
                // compared against the last historical bar.
                sendMessage(WsLinkUtils.getKlineNewLink(symbol, time).json)
            }
        }
    }


    /**
     *  @describe 消息处理

     */
    fun handleData(data: String) {
        // The message is parsed once here, and each branch below works on this object.
        var jsonData: JSONObject? = null
        try {
            jsonData = JSONObject(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Messages carrying "data" are one-off replies: a channel containing "trade" is the
        // recent-deal list, and any other such reply is treated as K-line history.
        if (!jsonData!!.isNull("data")) {
            if (jsonData.getString("channel").contains("trade")) {
                doAsync {
                    val tickJsonStr = jsonData.optJSONArray("data").toString()
                    val recentCompletedTransactions = JsonUtils.jsonToList(
                            tickJsonStr,
                            NewTransactionData.NewTransactionDetail::class.java
                    )
                    runOnUiThread {
                        refreshDealView(recentCompletedTransactions)
                    }
                }
                // Each trade-history reply also subscribes to live deals for the current symbol.
                sendMessage(WsLinkUtils.getDealNewLink(symbol).json)
            }else {//k线历史数据
                Log.d(TAG, "====历史K线：======" + jsonData)
                handlerKLineHistory(data)
            }
        }
        //k线图
        if (!jsonData.isNull("tick")) {
            // k线各种周期
            if (jsonData.getString("channel") == WsLinkUtils.getKlineNewLink(symbol, time).channel) {
                Log.d(TAG, "=======最新K线：========${jsonData.toString()}")
                Log.d(TAG, "======calculate======${jsonData.toString()}")
                doAsync {
                    // Prices and volume arrive as strings and go through BigDecimal before
                    // becoming floats.
                    val klineBean = KLineBean()
                    val dataJson = jsonData.optJSONObject("tick")
                        klineBean.id = dataJson.optLong("id")
                        klineBean.openPrice = BigDecimal(dataJson.optString("open")!!).toFloat()
                        klineBean.closePrice = BigDecimal(dataJson.optString("close")!!).toFloat()
                        klineBean.highPrice = BigDecimal(dataJson.optString("high")!!).toFloat()
                        klineBean.lowPrice = BigDecimal(dataJson.optString("low")!!).toFloat()
                        klineBean.volume = BigDecimal(dataJson.optString("vol")!!).toFloat()
                        Log.d(TAG, "===123:====" + klineBean.id+",: == "+dataJson.optLong("id"))
                    synchronized(klineLock) {
                    // An equal id means the latest bar is still forming, so it is replaced; a new
                    // id starts a new bar. E.g. if the last id is 1000, a tick with id 1000
                    // replaces it, and one with id 1060 is appended. Indicators are recalculated
                    // over the whole list either way.
                    if (klineData.last().id == dataJson.optLong("id")) {
                        Log.d("======calculate======", "重复")
                        klineData[klineData.lastIndex] = klineBean
                        DataManager.calculate(klineData)
                        // The index is read inside the lock, before the UI post, so the adapter
                        // changes the same position that was replaced.
                        val index = klineData.lastIndex
                        runOnUiThread {
                            adapter.changeItem(index, klineBean)
                        }
                    } else {
                        Log.d("======calculate======", "新加")
                        klineData.add(klineBean)
                        DataManager.calculate(klineData)
                        runOnUiThread {
                            adapter.addItem(klineBean)
                            v_kline.startAnimation()
                            v_kline.refreshEnd()
                        }
                    }
                    }
                }
            }
            // 24H行情
            if (jsonData.getString("channel") == WsLinkUtils.tickerFor24HLink(symbol, false, true)) {

                Log.d(TAG, "============24H行情:============${jsonData.toString()}")

                handle24Ticker(jsonData)
            }
            //最新成交
            if (jsonData.getString("channel") == WsLinkUtils.getDealNewLink(symbol).channel) {
                Log.i("最新成交的==", "${jsonData.toString()}")
                doAsync {
                    val jsonStr = jsonData.toString()
                    // A reply that fails to parse is dropped without touching the deal view.
                    val newTransactionData =
                            JsonUtils.jsonToBean(jsonStr, NewTransactionData::class.java) ?: return@doAsync
                    runOnUiThread {
                        refreshDealView(newTransactionData.tick.data)
                    }
                }
            }
            //买卖盘口
            if (jsonData.getString("channel") == WsLinkUtils.getDepthLink(symbol).channel) {
                Log.d(TAG, "=======深度：========${jsonData.toString()}")
                doAsync {
                    val jsonStr = jsonData.toString()
                    val transactionData =
                            JsonUtils.jsonToBean(jsonStr, TransactionData::class.java)
                    //倒序排列
                    transactionData.tick?.asks?.let {
                        if (it != null && it.size > 1) {
                            it.sortByDescending { it[0].asFloat }
                        }
                    }
                    transactionData.tick?.buys?.let {
                        if (it != null && it.size > 1) {
                            it.sortByDescending { it[0].asFloat }
                        }
                    }
                    runOnUiThread {
                        // 初始化深度图
                        initDepthChart(transactionData)
                        refreshDepthView(transactionData)
                    }
                }
            }
        }


    }

    /**
     * With the default `isSub = false`, this sends unsubscribe messages for deals, depth, the
     * ticker and the current K-line. It reads `symbol` and `time`, so it must run before either
     * one is changed.
     */
    private fun unsubAllWsLink(isSub: Boolean = false) {
        sendMessage(WsLinkUtils.getDealNewLink(symbol, isSub).json)
        sendMessage(WsLinkUtils.getDepthLink(symbol, isSub).json)
        sendMessage(WsLinkUtils.tickerFor24HLink(symbol, isSub))
        sendMessage(WsLinkUtils.getKlineNewLink(symbol, time, isSub).json)
    }

    /**
     *  @describe 处理24H行情数据
     */
    private fun handle24Ticker(jsonData: JSONObject) {

        // Parsing and all the label updates run on the UI thread.
        runOnUiThread {
            val tickJson = jsonData.optJSONObject("tick")
            val jsonStr = tickJson.toString()
            val tick = JsonUtils.jsonToBean(jsonStr, QuotesData.Tick::class.java)

            // 24H涨跌幅
            tv_quotes_change_day.text = RateManager.getRoseText(tick.rose)
            // 24H-最高价
            tv_high_price.text = SymbolInterceptUtils.interceptData(tick.high, symbol,"price")
            // 24H成交量
            tv_volume_day.text = SymbolInterceptUtils.interceptData(tick.vol, symbol,"volume")
            // 24H-最低价
            tv_low_price.text = SymbolInterceptUtils.interceptData(tick.low, symbol,"price")
            // 最新价
            tv_quotes_day.text = SymbolInterceptUtils.interceptData(tick.close, symbol,"price")
            iv_quotes_day_image.visibility = View.VISIBLE

            // The quote currency comes after "/", e.g. "BTC/USDT" gives "USDT", and it is used for
            // the CNY estimate. A name without "/" shows a fixed placeholder.
            if (!TextUtils.isEmpty(name) && name.contains("/")) {
                val cs = name.split("/")
                tv_quotes_day_rmb.text = RateManager.getCNYByCoinName(cs[1], tick.close)
            } else {
                tv_quotes_day_rmb.text = "≈ 0.0"
            }

            // Only a result of 1 from BigDecimalUtils.compareTo takes the green ascending branch;
            // any other result, equal prices included, shows red. Both branches store the new
            // close as `lastClose`, which starts at "0".
            if (BigDecimalUtils.compareTo(tick.close, lastClose) != 1) {
                lastClose = tick.close
                tv_quotes_day.setTextColor(ContextCompat.getColor(context, R.color.red))
                val drawable = getDrawable(R.mipmap.ic_price_descend)
                iv_quotes_day_image.setImageDrawable(drawable)
                tv_quotes_change_day.setTextColor(ContextCompat.getColor(context, R.color.red))
            } else {
                lastClose = tick.close
                tv_quotes_day.setTextColor(ContextCompat.getColor(context, R.color.green))
                val drawable = getDrawable(R.mipmap.ic_price_ascend)
                iv_quotes_day_image.setImageDrawable(drawable)
                tv_quotes_change_day.setTextColor(ContextCompat.getColor(context, R.color.green))
            }
        }
    }

    /**
     * 构建折线数据
     */
    private fun lineDataSet(yData: ArrayList<Entry>, isBuy: Boolean): LineDataSet {
        // Buy data is drawn in green and sell data in red, with a filled area and a main_color
        // highlight line, and with no point values or circles.
        val lineDataSet: LineDataSet
        lineDataSet = if (isBuy) {
            LineDataSet(yData, getString(R.string.otc_text_tradeObjectBuy))
        } else {
            LineDataSet(yData, getString(R.string.otc_text_tradeObjectSell))
        }
        if (isBuy) {
            lineDataSet.setFillColor(ContextCompat.getColor(this, R.color.green))
            lineDataSet.setColor(ContextCompat.getColor(this, R.color.green))
        } else {
            lineDataSet.setFillColor(ContextCompat.getColor(this, R.color.red))
            lineDataSet.setColor(ContextCompat.getColor(this, R.color.red))
        }
        //显示背景阴影
        lineDataSet.setDrawFilled(true)
        //显示十字线
        lineDataSet.setHighlightEnabled(true)
        //十字线颜色
        lineDataSet.setHighLightColor(ContextCompat.getColor(this, R.color.main_color))
        //不显示坐标值
        lineDataSet.setDrawValues(false)
        //不绘制圆点
        lineDataSet.setDrawCircles(false)
        return lineDataSet
    }

    /**
     * 创建主图dealView
     */
    private fun initTradeDealView() {
    }

    /**
     *  初始化盘口
     */
    private fun initDepthView() {
    }

    /**
     * 创建主图指标面板
     */
    private fun mainKLineTargetPanel() {
    }


    /**
     * 最新成交
     */
    fun refreshDealView(datas: List<NewTransactionData.NewTransactionDetail>) {
    }


    /**
     * 初始化深度图
     */
    fun initDepthChart(transactionData: TransactionData) {
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is compared with ChooseSymbolActivity.CODE_CHOOSE_SYMBOL, and the
        // chosen pair arrives as a CoinMapBean in the "symbol" extra.
        if (requestCode == ChooseSymbolActivity.CODE_CHOOSE_SYMBOL) {
            if (resultCode == Activity.RESULT_OK) {
                val coinMapBean = data?.getSerializableExtra("symbol") as CoinMapBean
                if (coinMapBean != null) {
                    // Picking the pair already shown changes nothing, not even the title.
                    if (coinMapBean.symbol == symbol) {
                        return
                    } else {
                        tv_title.text = coinMapBean.name
                        name = coinMapBean.name
                        // On an open socket, the old pair is unsubscribed while `symbol` still
                        // holds it, and only then is `symbol` changed. History and the ticker are
                        // then requested, and the live K-line subscription follows once the
                        // history is handled.
                        if (mSocketClient.isOpen) {
                            // 取消订阅旧币对
                            unsubAllWsLink()
                            symbol = coinMapBean.symbol
                            // 重置所有深度和成交
                            resetAllView()
                            // 获取K线历史
                            sendMessage(WsLinkUtils.getKLineHistoryLink(symbol, time).json)
                            // 订阅24H行情
                            sendMessage(WsLinkUtils.tickerFor24HLink(symbol))
                        } else {
                            // With no open socket, a fresh connection is made, and its onOpen
                            // requests history and the ticker for the new symbol.
                            symbol = coinMapBean.symbol
                            resetAllView()
                            getData()
                        }
                    }
                }
            }
        }
    }


    /**
     * 重置所有深度和成交
     */
    private fun resetAllView() {
        // Blanks the ticker labels and hides the arrow, so values from the previous pair are not
        // shown while the new data loads.
        tv_quotes_day.text = ""
        iv_quotes_day_image.visibility = View.GONE
        tv_quotes_day_rmb.text = ""
        tv_low_price.text = ""
        tv_high_price.text = ""
        tv_quotes_change_day.text = ""
        tv_volume_day.text = ""

        clearTradeDealViewData()
        // The depth chart is cleared, its data change is notified, and it is redrawn, so the old
        // curves disappear at once.
        depth_chart?.clear()
        depth_chart?.notifyDataSetChanged()
        depth_chart?.invalidate()
        clearDepthView()

    }

    private fun clearTradeDealViewData() {
    }
}

/**
 * 刷新深度
 */
fun refreshDepthView(resp: TransactionData) {
}

/**
 * 清空所有深度
 */
fun clearDepthView() {
}
