/*
 * Detail screen of one contract, fed by two separate WebSocket connections to the contract socket
 * address. socketClient subscribes on open to the current contract's 24h ticker and K-line
 * history, and handleData routes each gzip-decoded frame by its channel to render24H,
 * handleNewKLine or the history task; the K-line work runs off the main thread and posts back with
 * runOnUiThread. mSocketClient subscribes to every contract's ticker and keeps the drawer's prices
 * current through handleContractTicker. A drawer tap posts the chosen contract to
 * ContractFragment.liveData4Contract, which this screen also observes. onDestroy closes both
 * sockets.
 */
package com.selvolio.chainup.new_version.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.meldebex.news.util.JsonUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.manager.Contract2PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.new_version.adapter.SelectContractAdapter
import com.selvolio.chainup.new_version.bean.FlagBean
import com.selvolio.chainup.new_version.fragment.ContractFragment
import com.selvolio.chainup.new_version.fragment.DealtRecordFragment
import com.selvolio.chainup.new_version.fragment.DepthFragment
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import com.selvolio.chainup.new_version.kline.data.DataManager
import com.selvolio.chainup.new_version.kline.data.KLineChartAdapter
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.DecimalUtil
import com.selvolio.chainup.new_version.utils.KLineUtil
import com.selvolio.chainup.treaty.bean.ContractBean
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.WsLinkUtils
import kotlinx.android.synthetic.main.activity_contract_market_detail.*
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.anko.doAsync
import org.json.JSONObject
import java.math.BigDecimal
import java.net.URI
import java.nio.ByteBuffer

/**
 * des:合约行情详情: the chosen contract's 24h ticker, K-line, depth and deals on the contract socket;
 * the drawer lists the contracts with their last prices to choose another.
 */
class ContractMarketDetailActivity : NewBaseActivity() {
    internal val adapter: KLineChartAdapter by lazy(ContractMarketDetailAdapterInit)
    /** The detail's feed: ticker and K-line of the current contract. */
    var socketClient: WebSocketClient? = null
    /** The drawer's feed: the tickers of all contracts. */
    var mSocketClient: WebSocketClient? = null
    /**
     * Read once at creation. onOpen, handleData and render24H all read this field, so frames are
     * matched against whatever contract it holds when they arrive.
     */
    var currentContract: ContractBean? = Contract2PublicInfoManager.currentContract()
    var klineData: ArrayList<KLineBean> = ArrayList()
    /**
     * K-line scale, taken as the first value of KLineUtil's scale map. It goes into the history
     * request and into the channel checks in handleData, so once it changes, frames of the old
     * scale no longer match.
     */
    internal var curTime = KLineUtil.getCurTime4KLine().values.first()
    /**
     * These are the same objects the drawer shows; handleContractTicker changes their closePrice
     * and rose in place.
     */
    private val contractList = Contract2PublicInfoManager.getAllContracts()
    private lateinit var contractAdapter: SelectContractAdapter
    private val fragments: ArrayList<Fragment> = ArrayList()

    /** The contract the depth and deals pages show; setValue, so set on the main thread. */
    var depthSymbol: ContractBean? = null
        set(value) {
            field = value
            // A null contract is stored but not published, so the depth page keeps its previous
            // symbol.
            value ?: return
            // Missing precisions fall back to 4 price decimals and 0 volume decimals; the symbol
            // is lowercased, the same way the socket requests lowercase it.
            DepthFragment.liveData.value = FlagBean(true, value.symbol.toLowerCase(), value.baseSymbol, value.quoteSymbol,
                    value.pricePrecision ?: 4, value.volumePrecision ?: 0)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contract_market_detail)
        setContext(this)
        initDepthAndDeals()
        selectContractList()
        v_kline?.setAdapter(adapter)
        // The main line is drawn only when the stored scale index is 0.
        v_kline?.setMainDrawLine(KLineUtil.getCurTime4Index() == 0)
        v_kline?.startAnimation()
        v_kline?.justShowLoading()
        ib_back?.setOnClickListener { finish() }
        tv_contract?.setOnClickListener { ly_drawer?.openDrawer(GravityCompat.START) }
        // Goes through the setter, which publishes this contract to DepthFragment.liveData before
        // either socket starts.
        depthSymbol = currentContract
        initHeaderData()
        ContractFragment.liveData4Contract.observe(this, ContractMarketDetailObserver(this))
        // The two connections are opened independently, and neither waits for the other.
        initSocket()
        initContractSocket()
    }

    fun initHeaderData() {
        // Shows contractName, or the symbol when the name is empty; the text is blank when no
        // contract is current.
        tv_contract?.text = currentContract?.contractName?.ifEmpty { currentContract?.symbol } ?: ""
        // The price fields show -- until the first ticker frame reaches render24H.
        tv_close_price?.text = "--"
        tv_rose?.text = "--"
        tv_high_price?.text = "--"
        tv_low_price?.text = "--"
        tv_24h_vol?.text = "--"
    }

    private fun initDepthAndDeals() {
        val titles = arrayListOf(getString(R.string.kline_action_depth), getString(R.string.kline_action_dealHistory))
        // The depth page comes first, in the same order as the titles.
        fragments.add(DepthFragment.newInstance(vp_depth_dealt))
        fragments.add(DealtRecordFragment.newInstance(vp_depth_dealt))
        vp_depth_dealt?.adapter = MarketPageAdapter(supportFragmentManager, titles, fragments)
        vp_depth_dealt?.isScrollable = false
        // When the pager is missing, the tab strip is not bound.
        stl_depth_dealt?.setViewPager(vp_depth_dealt ?: return)
    }

    /** The drawer: a tap makes that contract current, as the main screen's drawer does. */
    private fun selectContractList() {
        contractAdapter = SelectContractAdapter(contractList)
        contractAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                ly_drawer?.closeDrawer(GravityCompat.START)
                val bean = adapter?.data?.get(position) as ContractBean
                // postValue delivers the bean to observers on the main thread after this click
                // returns; the id is then handed to Contract2PublicInfoManager.
                ContractFragment.liveData4Contract.postValue(bean)
                Contract2PublicInfoManager.currentContractId(bean.id, true)
            }
        }
        rv_contract?.layoutManager = LinearLayoutManager(this)
        rv_contract?.adapter = contractAdapter
        contractAdapter.bindToRecyclerView(rv_contract)
    }

    private fun initSocket() {
        socketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_CONTRACT_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                // Without a current contract nothing is subscribed, and the socket stays connected
                // but idle.
                val symbol = currentContract?.symbol?.toLowerCase() ?: return
                // Two subscriptions are sent: the 24h ticker, then the K-line history for the
                // scale in curTime.
                sendMsg(WsLinkUtils.tickerFor24HLink(symbol))
                sendMsg(WsLinkUtils.getKLineHistoryLink(symbol, curTime).json)
            }

            override fun onMessage(message: String?) {
            }

            override fun onMessage(bytes: ByteBuffer?) {
                // Frames arrive as gzip-compressed binary, and text frames are ignored. A null
                // buffer and blank decoded text are dropped.
                val text = GZIPUtils.uncompressToString(bytes?.array() ?: return)
                if (text.isNullOrBlank()) return
                // Any frame whose text contains ping anywhere is treated as keep-alive and sent
                // back with ping replaced by pong; all other frames go to handleData.
                if (text.contains("ping")) sendMsg(text.replace("ping", "pong")) else handleData(text)
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
            }

            override fun onError(ex: Exception?) {
            }
        }
        socketClient?.connect()
    }

    /** The drawer's prices: every contract's 24h ticker. */
    private fun initContractSocket() {
        mSocketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_CONTRACT_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                subMessage()
            }

            override fun onMessage(message: String?) {
            }

            override fun onMessage(bytes: ByteBuffer?) {
                val text = GZIPUtils.uncompressToString(bytes?.array() ?: return)
                if (text.isNullOrBlank()) return
                // Same keep-alive reply, but sent straight on mSocketClient without the isOpen
                // check that sendMsg makes.
                if (text.contains("ping")) mSocketClient?.send(text.replace("ping", "pong")) else handleContractTicker(text)
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
            }

            override fun onError(ex: Exception?) {
            }
        }
        mSocketClient?.connect()
    }

    fun subMessage() {
        // One ticker subscription is sent per contract. A send that fails because the socket is
        // not connected is logged, and the loop goes on with the next contract.
        for (bean in contractList) {
            try {
                mSocketClient?.send(WsLinkUtils.tickerFor24HLink(bean.symbol.toLowerCase()))
            } catch (e: WebsocketNotConnectedException) {
                e.printStackTrace()
            }
        }
    }

    private fun handleContractTicker(data: String) {
        try {
            val json = JSONObject(data)
            // Frames without a tick are skipped.
            if (json.isNull("tick")) return
            // The symbol is cut out of the channel name, for example market_btcusdt_ticker becomes
            // btcusdt. It is then matched ignoring case.
            val symbol = json.getString("channel").replace("market_", "").replace("_ticker", "")
            val tick = json.getJSONObject("tick")
            // Every contract with that symbol is updated, not just the first one.
            contractList.filter { it.symbol.equals(symbol, true) }.forEach {
                it.closePrice = tick.getString("close")
                it.rose = tick.getDouble("rose")
            }
            // This runs on the socket thread, so the redraw is posted to the main thread.
            runOnUiThread { contractAdapter.notifyDataSetChanged() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //socket回调数据处理: frames of another contract or scale still in flight are ignored
    fun handleData(data: String) {
        try {
            val json = JSONObject(data)
            // Frames are dropped while no contract is current.
            val symbol = currentContract?.symbol?.toLowerCase() ?: return
            if (!json.isNull("tick")) {
                // A tick frame can match the ticker channel, the live K-line channel, both or
                // neither. Each check builds the expected channel from the current symbol and
                // curTime.
                if (json.getString("channel") == WsLinkUtils.tickerFor24HLink(symbol, true, true)) {
                    render24H(JsonUtils.convert2Quote(json.toString()).tick)
                }
                if (json.getString("channel") == WsLinkUtils.getKlineNewLink(symbol, curTime).channel) {
                    // Parsing runs on a background thread; the list change itself happens on the
                    // main thread inside handleNewKLine.
                    doAsync { handleNewKLine(json.getJSONObject("tick")) }
                }
            }
            // History frames carry data instead of tick. optString gives an empty string when
            // channel is absent, so such a frame simply fails the match.
            if (!json.isNull("data") && json.optString("channel") == WsLinkUtils.getKLineHistoryLink(symbol, curTime).channel) {
                doAsync(task = HandlerKLineHistoryTask(this, data))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** A live bar: the last bar again while it forms, else a new one. */
    private fun handleNewKLine(tick: JSONObject) {
        val bean = KLineBean()
        bean.id = tick.optLong("id")
        // Each field is parsed as a BigDecimal and then narrowed to a Float. A missing field gives
        // an empty string, which BigDecimal rejects with a NumberFormatException.
        bean.openPrice = BigDecimal(tick.optString("open")).toFloat()
        bean.closePrice = BigDecimal(tick.optString("close")).toFloat()
        bean.highPrice = BigDecimal(tick.optString("high")).toFloat()
        bean.lowPrice = BigDecimal(tick.optString("low")).toFloat()
        bean.volume = BigDecimal(tick.optString("vol")).toFloat()
        runOnUiThread {
            // Live bars are ignored until the history has filled klineData, so no bar is appended
            // to an empty chart.
            if (klineData.isEmpty()) return@runOnUiThread
            // A bar with the same id as the last one replaces that forming bar. For example, if
            // the last id is 1000, tick id 1000 replaces it and tick id 1060 appends a new bar.
            if (klineData.last().id == bean.id) {
                klineData[klineData.lastIndex] = bean
                // Indicators are recomputed over the whole list before the adapter is told, so the
                // chart draws with current values.
                DataManager.calculate(klineData)
                adapter.changeItem(klineData.lastIndex, bean)
            } else {
                klineData.add(bean)
                DataManager.calculate(klineData)
                adapter.addItem(bean)
            }
            v_kline?.refreshEnd()
        }
    }

    private fun render24H(tick: QuotesData.Tick) {
        // Missing price precision defaults to 4 decimals.
        val precision = currentContract?.pricePrecision ?: 4
        runOnUiThread {
            // The close price colour follows the sign of rose, and zero counts as rising.
            tv_close_price?.setTextColor(ColorUtil.getMainColorType(tick.rose >= 0.0))
            tv_close_price?.text = DecimalUtil.cutValueByPrecision(tick.close, precision)
            RateManager.getRoseText(tv_rose, tick.rose.toString())
            tv_rose?.setTextColor(ColorUtil.getMainColorType(RateManager.getRoseTrend(tick.rose) >= 0))
            tv_high_price?.text = DecimalUtil.cutValueByPrecision(tick.high, precision)
            tv_low_price?.text = DecimalUtil.cutValueByPrecision(tick.low, precision)
            tv_24h_vol?.text = BigDecimalUtils.showDepthVolume(tick.vol)
        }
    }

    /** Sends on the detail's socket when it is open; otherwise the message is dropped and onOpen subscribes. */
    fun sendMsg(msg: String) {
        // Before initSocket runs, or while the socket is not open, the message is dropped without
        // an error.
        val client = socketClient ?: return
        if (client.isOpen) {
            try {
                client.send(msg)
            } catch (e: WebsocketNotConnectedException) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closing both connections stops further frames from reaching handleData and
        // handleContractTicker.
        socketClient?.close()
        mSocketClient?.close()
        fragments.forEach { it.onStop() }
    }

    companion object {
        fun enter2(context: Context) {
            context.startActivity(Intent(context, ContractMarketDetailActivity::class.java))
        }
    }
}
