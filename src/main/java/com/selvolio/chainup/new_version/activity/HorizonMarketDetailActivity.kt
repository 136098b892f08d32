/*
 * Shows a full-screen K-line chart for one trading pair, fed by a WebSocket whose binary frames
 * are gzip-decompressed and routed by handleData. When the socket opens it asks for the pair's
 * history and 24-hour ticker. The history reply replaces klineData, runs DataManager.calculate,
 * fills the chart adapter and then subscribes to live candles, whose ticks either overwrite or
 * extend the last candle. klineData is written under klineLock, because history replies and live
 * ticks are handled on background tasks, and view updates from those threads are posted to the UI
 * thread. Interval taps and pair changes from the LiveData send new subscription messages through
 * sendMsg, which drops anything sent while the socket is not open, and onStop/onRestart close the
 * socket and build a new one.
 */
package com.selvolio.chainup.new_version.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.meldebex.news.util.JsonUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.kline.view.KLineChartView
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.new_version.adapter.HKLineScaleAdapter
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import com.selvolio.chainup.new_version.kline.data.DataManager
import com.selvolio.chainup.new_version.kline.data.KLineChartAdapter
import com.selvolio.chainup.new_version.kline.view.MainKlineViewStatus
import com.selvolio.chainup.new_version.kline.view.vice.ViceViewStatus
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.DecimalUtil
import com.selvolio.chainup.new_version.utils.KLineUtil
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.WsLinkUtils

import java.math.BigDecimal
import java.net.URI
import java.nio.ByteBuffer

import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class HorizonMarketDetailActivity : AppCompatActivity() {

    val TAG = HorizonMarketDetailActivity::class.java.simpleName

    /**
     * Set to this in onCreate; initKLineScale uses it to build the GridLayoutManager.
     */
    lateinit var context: Context

    /**
     * Assigned by initSocket, which replaces it on every call; sendMsg and onStop check
     * isInitialized before touching it, and onOpen compares against it to spot a client that has
     * since been replaced.
     */
    lateinit var socketClient: WebSocketClient

    /**
     * Interval string used in every history and live K-line request; it starts as the first value
     * in KLineUtil.getCurTime4KLine() and changes only in switchKLineScale.
     */
    private var curTime = KLineUtil.getCurTime4KLine().values.first()

    /**
     * Candles behind the chart; the live-tick code treats the last entry as the newest candle, and
     * a history reply replaces the whole list.
     */
    var klineData = ArrayList<KLineBean>()

    /**
     * Guards writes to klineData and the DataManager.calculate pass over it, since history parsing
     * and live ticks run on separate anko background tasks.
     */
    private val klineLock = Any()

    /**
     * Set in onStop and cleared in onRestart; a socket that finishes opening while it is true
     * closes itself in onOpen.
     */
    private var stopped = false

    /**
     * Chart adapter, filled by addFooterData for history, addItem for a new live candle and
     * changeItem for an updated last candle.
     */
    internal val adapter: KLineChartAdapter by lazy { KLineChartAdapter() }

    var coinMap = "BTC/USDT"

    var symbol = "btcusdt"

    /**
     * Initial pair read from PublicInfoManager when the activity is constructed; replaced whenever
     * the pair LiveData emits.
     */
    var coinMapBean : CoinMapBean? = PublicInfoManager.getInstance().currentCoinMap

    companion object {
        private const val CURRENT_TIME = "curTime"

        /**
         * Opens this screen and passes curTime as an extra under the CURRENT_TIME key.
         */
        fun enter2(context: Context, curTime: String) {
            val intent = Intent(context, HorizonMarketDetailActivity::class.java)
            intent.putExtra(CURRENT_TIME, curTime)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView or Android throws; together with
        // FLAG_FULLSCREEN it removes the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        context = this
        setContentView(R.layout.activity_horizon_market_detail)

        findViewById<TextView>(R.id.tv_main_title)?.text = getString(R.string.kline_action_main)
        findViewById<TextView>(R.id.tv_vice_title)?.text = getString(R.string.kline_action_assistant)
        findViewById<TextView>(R.id.tv_rose_title)?.text = getString(R.string.contract_text_upsdowns)
        findViewById<TextView>(R.id.tv_high_price_title)?.text = getString(R.string.kline_text_high)
        findViewById<TextView>(R.id.tv_low_price_title)?.text = getString(R.string.kline_text_low)

        // The chart stays in its loading state until handlerKLineHistory delivers candles and
        // calls refreshEnd.
        findViewById<KLineChartView>(R.id.v_kline)?.setAdapter(adapter)
        findViewById<KLineChartView>(R.id.v_kline)?.startAnimation()
        findViewById<KLineChartView>(R.id.v_kline)?.justShowLoading()

        initKLineScale()

        action4KLineIndex()

        // The defaults apply when there is no pair bean or the bean has no name or symbol.
        coinMap = coinMapBean?.name ?: "BTC/USDT"
        symbol = coinMapBean?.symbol?:"btcusdt"
        // Because this activity is the lifecycle owner, updates arrive only while it is started.
        // Each new pair clears the header fields to "--" until render24H receives that pair's
        // first ticker.
        MarketDetail4Activity.liveData4CoinMapBean.observe(this, Observer<CoinMapBean> {
            coinMapBean = it!!
            coinMap = coinMapBean?.name ?: "BTC/USDT"
            symbol = coinMapBean?.symbol?:"btcusdt"
            runOnUiThread {
                findViewById<TextView>(R.id.tv_coin_map)?.text = coinMap
                findViewById<TextView>(R.id.tv_close_price)?.text = "--"
                findViewById<TextView>(R.id.tv_rose)?.text = "--"
                findViewById<TextView>(R.id.tv_high_price)?.text = "--"
                findViewById<TextView>(R.id.tv_low_price)?.text = "--"
                findViewById<TextView>(R.id.tv_24h_vol)?.text = "--"
            }
            // the new pair's history and ticker, as onOpen asks for them (dropped before it opens)
            sendMsg(WsLinkUtils.getKLineHistoryLink(symbol, curTime).json)
            sendMsg(WsLinkUtils.tickerFor24HLink(symbol))
        })
        // The observer's first delivery comes once the activity is started, after this call. If
        // the socket is not open by then, those sends are dropped, and onOpen requests the same
        // data for the symbol current at that moment.
        initSocket()

        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            finish()
        }
    }

    //------------------------访问socket的数据----------------------
    /**
     * 渲染24H
     */
    private fun render24H(tick: QuotesData.Tick) {
        // Reached from the socket thread through handleData, so all view work is posted to the UI
        // thread. A rose of zero or more uses the default main colour, and a negative rose uses
        // getMainColorType(false).
        runOnUiThread {
            if (tick.rose >= 0) {
                findViewById<TextView>(R.id.tv_close_price)?.setTextColor(ColorUtil.getMainColorType())
            } else {
                findViewById<TextView>(R.id.tv_close_price)?.setTextColor(ColorUtil.getMainColorType(false))
            }
            findViewById<TextView>(R.id.tv_coin_map)?.text = coinMap
            // Prices are cut to coinMapBean.price decimals, or to 4 when no pair bean is set.
            findViewById<TextView>(R.id.tv_close_price)?.text =
                DecimalUtil.cutValueByPrecision(tick.close, (coinMapBean?.price?:4))
            // The converted price uses the part after "/", so "BTC/USDT" gives "USDT"; a pair name
            // without "/" leaves the converted field untouched.
            if (!TextUtils.isEmpty(coinMap) && coinMap.contains("/")) {
                val coinMaps = coinMap.split("/")
                findViewById<TextView>(R.id.tv_converted_close_price)?.text =
                    RateManager.getCNYByCoinName(coinMaps[1], tick.close, true)
            }
            // High, low and volume are set inside this block, so they update only when tv_rose
            // exists in the layout.
            findViewById<TextView>(R.id.tv_rose)?.let {
                val rose = tick.rose.toString()
                RateManager.getRoseText(it, rose)
                findViewById<TextView>(R.id.tv_rose)
                    ?.setTextColor(
                        ColorUtil.getMainColorType(
                            RateManager.getRoseTrend(rose) >= 0
                        )
                    )
                findViewById<TextView>(R.id.tv_high_price)?.text =
                    DecimalUtil.cutValueByPrecision(tick.high, (coinMapBean?.price?:4))
                findViewById<TextView>(R.id.tv_low_price)?.text =
                    DecimalUtil.cutValueByPrecision(tick.low, (coinMapBean?.price?:4))
                findViewById<TextView>(R.id.tv_24h_vol)?.text =
                    BigDecimalUtils.showDepthVolume(tick.vol)
            }
        }
    }

    /**
     * 设置K线顶部 主图 副图
     */
    private fun setKLineViewIndexStatus(isMain: Boolean = true, position: Int = 0) {
        // Checks exactly the child at position and unchecks the rest. For example, position 1 in a
        // three-button group checks child 1 and clears 0 and 2. Each child is cast to RadioButton,
        // so the group must hold only radio buttons, and a position past the last child leaves all
        // of them unchecked.
        val views = if (isMain) {
            findViewById<RadioGroup>(R.id.rg_main)
        } else {
            findViewById<RadioGroup>(R.id.rg_vice)
        }
        views ?: return
        val count = views.childCount
        for (i in 0 until count) {
            if (i == position) {
                (views.getChildAt(position) as RadioButton).isChecked = true
            } else {
                (views.getChildAt(i) as RadioButton).isChecked = false
            }
        }
    }


    /**
     * Restores the indicator choices saved in KLineUtil, then attaches the listeners. Setting the
     * checks before a listener is attached keeps this restore from reaching the listeners and
     * writing the same index back.
     */
    private fun action4KLineIndex() {
        // The saved main index maps to child positions 0, 1 and 2 of rg_main, and the bold
        // typeface marks the active label.
        when (KLineUtil.getMainIndex()) {
            MainKlineViewStatus.MA.status -> {
                setKLineViewIndexStatus(true, 0)
                findViewById<RadioButton>(R.id.rb_ma)?.typeface = Typeface.DEFAULT_BOLD
                findViewById<RadioButton>(R.id.rb_boll)?.typeface = Typeface.DEFAULT
            }
            MainKlineViewStatus.BOLL.status -> {
                setKLineViewIndexStatus(true, 1)
                findViewById<RadioButton>(R.id.rb_ma)?.typeface = Typeface.DEFAULT
                findViewById<RadioButton>(R.id.rb_boll)?.typeface = Typeface.DEFAULT_BOLD
            }
            MainKlineViewStatus.NONE.status -> {
                setKLineViewIndexStatus(true, 2)
                findViewById<RadioButton>(R.id.rb_ma)?.typeface = Typeface.DEFAULT
                findViewById<RadioButton>(R.id.rb_boll)?.typeface = Typeface.DEFAULT
            }
        }

        // The vice index picks child drawing 0 to 3 for MACD, KDJ, RSI and WR; NONE hides the
        // sub-chart without changing the radio group's checks.
        when (KLineUtil.getViceIndex()) {
            ViceViewStatus.MACD.status -> {
                setKLineViewIndexStatus(false, 0)
                findViewById<KLineChartView>(R.id.v_kline)?.setChildDraw(0)
                findViewById<RadioButton>(R.id.rb_macd)?.typeface = Typeface.DEFAULT_BOLD  //macd
                findViewById<RadioButton>(R.id.rb_kdj)?.typeface = Typeface.DEFAULT //kdj
                findViewById<RadioButton>(R.id.rb_rsi)?.typeface = Typeface.DEFAULT //rsi
                findViewById<RadioButton>(R.id.rb_wr)?.typeface = Typeface.DEFAULT //wr
            }
            ViceViewStatus.KDJ.status -> {
                setKLineViewIndexStatus(false, 1)
                findViewById<KLineChartView>(R.id.v_kline)?.setChildDraw(1)
                findViewById<RadioButton>(R.id.rb_macd)?.typeface = Typeface.DEFAULT  //macd
                findViewById<RadioButton>(R.id.rb_kdj)?.typeface = Typeface.DEFAULT_BOLD //kdj
                findViewById<RadioButton>(R.id.rb_rsi)?.typeface = Typeface.DEFAULT //rsi
                findViewById<RadioButton>(R.id.rb_wr)?.typeface = Typeface.DEFAULT //wr
            }
            ViceViewStatus.RSI.status -> {
                setKLineViewIndexStatus(false, 2)
                findViewById<KLineChartView>(R.id.v_kline)?.setChildDraw(2)
                findViewById<RadioButton>(R.id.rb_macd)?.typeface = Typeface.DEFAULT  //macd
                findViewById<RadioButton>(R.id.rb_kdj)?.typeface = Typeface.DEFAULT //kdj
                findViewById<RadioButton>(R.id.rb_rsi)?.typeface = Typeface.DEFAULT_BOLD //rsi
                findViewById<RadioButton>(R.id.rb_wr)?.typeface = Typeface.DEFAULT //wr
            }
            ViceViewStatus.WR.status -> {
                setKLineViewIndexStatus(false, 3)
                findViewById<KLineChartView>(R.id.v_kline)?.setChildDraw(3)
                findViewById<RadioButton>(R.id.rb_macd)?.typeface = Typeface.DEFAULT  //macd
                findViewById<RadioButton>(R.id.rb_kdj)?.typeface = Typeface.DEFAULT //kdj
                findViewById<RadioButton>(R.id.rb_rsi)?.typeface = Typeface.DEFAULT //rsi
                findViewById<RadioButton>(R.id.rb_wr)?.typeface = Typeface.DEFAULT_BOLD //wr
            }
            ViceViewStatus.NONE.status -> {
                findViewById<KLineChartView>(R.id.v_kline)?.hideChildDraw()
                findViewById<RadioButton>(R.id.rb_macd)?.typeface = Typeface.DEFAULT  //macd
                findViewById<RadioButton>(R.id.rb_kdj)?.typeface = Typeface.DEFAULT //kdj
                findViewById<RadioButton>(R.id.rb_rsi)?.typeface = Typeface.DEFAULT //rsi
                findViewById<RadioButton>(R.id.rb_wr)?.typeface = Typeface.DEFAULT //wr
            }
        }

        // Each choice redraws the main chart and stores the index through KLineUtil.setMainIndex,
        // so the next restore above starts from it.
        findViewById<RadioGroup>(R.id.rg_main)?.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_ma -> {
                    findViewById<KLineChartView>(R.id.v_kline)?.changeMainDrawType(MainKlineViewStatus.MA)
                    KLineUtil.setMainIndex(MainKlineViewStatus.MA.status)
                    findViewById<RadioButton>(R.id.rb_ma)?.typeface = Typeface.DEFAULT_BOLD
                    findViewById<RadioButton>(R.id.rb_boll)?.typeface = Typeface.DEFAULT
                }

                R.id.rb_boll -> {
                    findViewById<KLineChartView>(R.id.v_kline)?.changeMainDrawType(MainKlineViewStatus.BOLL)
                    KLineUtil.setMainIndex(MainKlineViewStatus.BOLL.status)
                    findViewById<RadioButton>(R.id.rb_ma)?.typeface = Typeface.DEFAULT
                    findViewById<RadioButton>(R.id.rb_boll)?.typeface = Typeface.DEFAULT_BOLD
                }

                R.id.rb_hide_main -> {
                    findViewById<KLineChartView>(R.id.v_kline)?.changeMainDrawType(MainKlineViewStatus.NONE)
                    KLineUtil.setMainIndex(MainKlineViewStatus.NONE.status)
                }
            }
        }

        // The child draw numbers 0 to 3 here match the ones in the restore above, so both switches
        // must change together.
        findViewById<RadioGroup>(R.id.rg_vice)?.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_macd -> {
                    findViewById<KLineChartView>(R.id.v_kline)?.setChildDraw(0)
                    KLineUtil.setViceIndex(ViceViewStatus.MACD.status)
                    findViewById<RadioButton>(R.id.rb_macd)?.typeface = Typeface.DEFAULT_BOLD  //macd
                    findViewById<RadioButton>(R.id.rb_kdj)?.typeface = Typeface.DEFAULT //kdj
                    findViewById<RadioButton>(R.id.rb_rsi)?.typeface = Typeface.DEFAULT //rsi
                    findViewById<RadioButton>(R.id.rb_wr)?.typeface = Typeface.DEFAULT //wr
                }
                R.id.rb_kdj -> {
                    findViewById<KLineChartView>(R.id.v_kline)?.setChildDraw(1)
                    KLineUtil.setViceIndex(ViceViewStatus.KDJ.status)
                    findViewById<RadioButton>(R.id.rb_macd)?.typeface = Typeface.DEFAULT  //macd
                    findViewById<RadioButton>(R.id.rb_kdj)?.typeface = Typeface.DEFAULT_BOLD //kdj
                    findViewById<RadioButton>(R.id.rb_rsi)?.typeface = Typeface.DEFAULT //rsi
                    findViewById<RadioButton>(R.id.rb_wr)?.typeface = Typeface.DEFAULT //wr
                }
                R.id.rb_rsi -> {
                    findViewById<KLineChartView>(R.id.v_kline)?.setChildDraw(2)
                    KLineUtil.setViceIndex(ViceViewStatus.RSI.status)
                    findViewById<RadioButton>(R.id.rb_macd)?.typeface = Typeface.DEFAULT  //macd
                    findViewById<RadioButton>(R.id.rb_kdj)?.typeface = Typeface.DEFAULT //kdj
                    findViewById<RadioButton>(R.id.rb_rsi)?.typeface = Typeface.DEFAULT_BOLD //rsi
                    findViewById<RadioButton>(R.id.rb_wr)?.typeface = Typeface.DEFAULT //wr
                }
                R.id.rb_wr -> {
                    findViewById<KLineChartView>(R.id.v_kline)?.setChildDraw(3)
                    findViewById<RadioButton>(R.id.rb_macd)?.typeface = Typeface.DEFAULT  //macd
                    findViewById<RadioButton>(R.id.rb_kdj)?.typeface = Typeface.DEFAULT //kdj
                    findViewById<RadioButton>(R.id.rb_rsi)?.typeface = Typeface.DEFAULT //rsi
                    findViewById<RadioButton>(R.id.rb_wr)?.typeface = Typeface.DEFAULT_BOLD //wr
                    KLineUtil.setViceIndex(ViceViewStatus.WR.status)
                }

                R.id.rb_hide_vice -> {
                    findViewById<KLineChartView>(R.id.v_kline)?.hideChildDraw()
                    KLineUtil.setViceIndex(ViceViewStatus.NONE.status)
                }
            }
        }
    }

    /**
     * 初始化K线顶部Scale按钮
     */
    private fun initKLineScale() {
        // A frozen layout with a fixed size keeps the interval row from scrolling or re-laying
        // out.
        findViewById<RecyclerView>(R.id.rv_kline_scale)?.setLayoutFrozen(true)
        findViewById<RecyclerView>(R.id.rv_kline_scale)?.setHasFixedSize(true)
        val klineScale = PublicInfoManager.getKlineScale()
        val horScale = klineScale.size
        // One grid column per scale entry keeps every interval on a single row; for example, six
        // entries give six columns.
        val scaleLayoutManager = GridLayoutManager(context, horScale)
        scaleLayoutManager.isAutoMeasureEnabled = false
        findViewById<RecyclerView>(R.id.rv_kline_scale)?.layoutManager = scaleLayoutManager
        val scaleAdapter = HKLineScaleAdapter(klineScale)
        findViewById<RecyclerView>(R.id.rv_kline_scale)?.adapter = scaleAdapter
        findViewById<RecyclerView>(R.id.rv_kline_scale)?.let {
            scaleAdapter.bindToRecyclerView(it)
            // The saved interval index decides the starting mode: index 0 calls
            // setMainDrawLine(true), and any other index calls it with false.
            findViewById<KLineChartView>(R.id.v_kline)?.setMainDrawLine(KLineUtil.getCurTime4Index() == 0)
            // setMainDrawLine runs before the index check, so tapping the active interval still
            // re-applies it. Only a different position restyles the row, saves the index and
            // switches subscriptions.
            scaleAdapter.setOnItemClickListener { adapter, view, position ->
                findViewById<KLineChartView>(R.id.v_kline)?.setMainDrawLine(position == 0)
                if (position != KLineUtil.getCurTime4Index()) {
                    // Every item first loses its drawable and highlight colour, then the tapped
                    // item gets the selected shape and text_color. Each lookup is cast straight to
                    // TextView, which relies on every item being bound; the one-row grid provides
                    // that.
                    for (i in 0 until klineScale.size) {
                        (adapter.getViewByPosition(i, R.id.tv_scale) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            0,
                            0,
                            0
                        )
                        (adapter.getViewByPosition(i, R.id.tv_scale) as TextView).setTextColor(ColorUtil.getColor(R.color.normal_text_color))
                    }
                    (adapter.getViewByPosition(position, R.id.tv_scale) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.kline_item_selected_shape
                    )
                    (adapter.getViewByPosition(
                        position,
                        R.id.tv_scale
                    ) as TextView).setTextColor(ColorUtil.getColor(R.color.text_color))

                    // The index is saved before switching, so the next tap compares against this
                    // position.
                    KLineUtil.setCurTime4KLine(position)
                    switchKLineScale(klineScale[(position)])

                }
            }
        }
    }

    /***************************** 请求数据 *****************************/
    private fun initSocket() {
        // Each call builds a new client and stores it in socketClient; its callbacks run on the
        // client's own threads, not on the UI thread.
        socketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                Log.i(TAG, "onOpen")
                // A connection that opens after the screen stopped, or after it was replaced, is closed.
                if (socketClient !== this || stopped) {
                    close()
                    return
                }
                // The requests use symbol and curTime as they are when the connection opens, so a
                // pair or interval change made while it was connecting is still picked up.
                sendMsg(WsLinkUtils.getKLineHistoryLink(symbol, curTime).json)
                sendMsg(WsLinkUtils.tickerFor24HLink(symbol))
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i(TAG, "onClose")
            }

            // All server data arrives in binary frames.
            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)

                // 解压gzip数据
                GZIPUtils.uncompressToString(bytes?.array())?.let {
                    // A frame containing "ping" is answered by echoing it with "ping" replaced by
                    // "pong". It still goes to handleData, where it has an effect only if it
                    // carries a tick or data field.
                    if (it.isNullOrBlank() == false) {
                        when {
                            it.contains("ping") -> {
                                sendMsg(it.replace("ping", "pong"))
                            }
                        }
                        handleData(it)
                    }
                }
            }

            // Text frames are only logged.
            override fun onMessage(message: String?) {
                Log.i(TAG, "onMessage")
            }

            override fun onError(ex: java.lang.Exception?) {
                Log.i(TAG, "onError")
            }
        }

        // connect is started from a separate thread. Until onOpen fires, isOpen is false and
        // sendMsg drops whatever it is given.
        Thread {
            socketClient.connect()
            Log.i(TAG, "connect")
        }.start()
    }

    /**
     * Runs on the socket thread for every decompressed frame. A frame with a tick is matched by
     * its channel against the 24-hour ticker channel and the live K-line channel for the current
     * symbol and curTime, so ticks for an earlier pair or interval match neither. A frame with
     * data is treated as a history reply. The two checks are independent, and any parse error,
     * including a frame without a channel, is caught and printed.
     */
    fun handleData(data: String) {
        try {
            val jsonObj = JSONObject(data)
            if (!jsonObj.isNull("tick")) {
                if (jsonObj.getString("channel") == WsLinkUtils.tickerFor24HLink(symbol, false, true)) {
                    Log.d(TAG, "====24H行情:" + jsonObj)
                    val convert2Quote = JsonUtils.convert2Quote(jsonObj.toString())
                    render24H(convert2Quote.tick)
                }
                if (jsonObj.getString("channel") == WsLinkUtils.getKlineNewLink(symbol, curTime).channel) { //动态K线
                    Log.d(TAG, "=======最新K线：========" + jsonObj)

                    // The candle is built and merged on an anko background task; only the adapter
                    // calls are posted back to the UI thread.
                    doAsync {
                        val bean = KLineBean()
                        val tickJson = jsonObj.optJSONObject("tick")
                        bean.id = tickJson.optLong("id")
                        // Each price and the volume are read as strings and converted to Float
                        // through BigDecimal.
                        bean.openPrice = BigDecimal(tickJson.optString("open")).toFloat()
                        bean.closePrice = BigDecimal(tickJson.optString("close")).toFloat()
                        bean.highPrice = BigDecimal(tickJson.optString("high")).toFloat()
                        bean.lowPrice = BigDecimal(tickJson.optString("low")).toFloat()
                        bean.volume = BigDecimal(tickJson.optString("vol")).toFloat()

                        Log.d(
                            TAG,
                            "===123:====" + bean.id + ",: == "
                                + tickJson.optLong("id")
                        )
                        // 更新最新K线
                        try {
                          // A tick with the same id as the last candle overwrites it in place; any
                          // other id is appended as the next candle. For example, with 300
                          // candles, a tick for the last id replaces index 299 and the chart
                          // changes item 299, while any other id becomes index 300.
                          // DataManager.calculate reruns over the whole list in both cases.
                          synchronized(klineLock) {
                            // With an empty list, last() throws, the catch below prints it, and
                            // the tick is dropped until history has loaded.
                            if (klineData.last().id == tickJson.optLong("id")) {
                                Log.d("======calculate======", "重复")
                                klineData[klineData.lastIndex] = bean
                                DataManager.calculate(klineData)
                                // The index is read inside the lock, so the UI update targets the
                                // slot that was just replaced.
                                val index = klineData.lastIndex
                                runOnUiThread {
                                    adapter.changeItem(index, bean)
                                }
                            } else {
                                Log.d("======calculate======", "新加")
                                klineData.add(bean)
                                DataManager.calculate(klineData)
                                runOnUiThread {
                                    adapter.addItem(bean)
                                    findViewById<KLineChartView>(R.id.v_kline)?.startAnimation()
                                    findViewById<KLineChartView>(R.id.v_kline)?.refreshEnd()
                                }
                            }
                          }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            if (!jsonObj.isNull("data")) {
                Log.d(TAG, "====历史K线：" + jsonObj)
                handlerKLineHistory(data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Parses the history reply with Gson off the socket thread. The parsed list replaces klineData
     * rather than merging into it, and the indicators are recalculated under the lock before the
     * chart sees the data.
     */
    private fun handlerKLineHistory(data: String) {
        doAsync {
            val obj = JSONObject(data)
            val type = object : TypeToken<ArrayList<KLineBean>>() {}.type
            val gson = GsonBuilder().setPrettyPrinting().create()
            synchronized(klineLock) {
                klineData = gson.fromJson<ArrayList<KLineBean>>(
                    obj.getJSONArray("data").toString(),
                    type
                )
                DataManager.calculate(klineData)
            }
            uiThread {
                adapter.addFooterData(klineData)
                findViewById<KLineChartView>(R.id.v_kline)?.startAnimation()
                findViewById<KLineChartView>(R.id.v_kline)?.refreshEnd()
            }
            // 开启实时K线
            sendMsg(WsLinkUtils.getKlineNewLink(symbol, curTime).json)
        }
    }

    // 切换K线分时Scale
    private fun switchKLineScale(kLineScale: String) {
        // Does nothing when the interval is unchanged. Otherwise the old live feed is cancelled
        // while curTime still holds the old value, so this unsubscribe must come before the
        // assignment; history and the live feed are then requested for the new interval.
        if (curTime != kLineScale) {
            sendMsg(WsLinkUtils.getKlineNewLink(symbol, curTime, false).json) // 取消订阅上次的实时K线
            curTime = kLineScale // 修改当前K线时间
            sendMsg(WsLinkUtils.getKLineHistoryLink(symbol, curTime).json)
            sendMsg(WsLinkUtils.getKlineNewLink(symbol, curTime).json) // 订阅最新K线
        }
    }


    // region socket

    internal fun sendMsg(msg: String) {
        // Sends only on an open socket; anything sent before open or after close is dropped, not
        // queued, which is why onOpen repeats the initial requests. If no client exists yet, one
        // is created and this message is still dropped.
        Log.i(TAG, "sendMsg = $msg")

        if (this::socketClient.isInitialized) {
            Log.d(TAG, "=====sendMsg===" + socketClient.isOpen)
            if (socketClient.isOpen) {
                // The connection can close between the isOpen check and send, so the not-connected
                // exception is caught here.
                try {
                    socketClient.send(msg)
                } catch (e: WebsocketNotConnectedException) {
                    e.printStackTrace()
                }
            }
        } else {
            initSocket()
        }
    }

    /***************************** 生命周期 *****************************/
    override fun onRestart() {
        super.onRestart()
        // The flag is cleared before the new client exists, so its onOpen passes the stopped check
        // and subscribes with the current symbol and curTime.
        stopped = false
        // A fresh client is built because the one closed in onStop is never reconnected.
        initSocket()
    }

    override fun onStop() {
        super.onStop()
        // The flag is set first, so a client that is still connecting closes itself in onOpen
        // instead of starting to stream.
        stopped = true
        if (this::socketClient.isInitialized) {
            if (socketClient.isOpen) {
                socketClient.close()
            }
        }
    }

}
