/*
 * Shows a market's order book as twenty sell rows and twenty buy rows, each with a price, a
 * quantity and a background bar sized by cumulative volume, plus a depth chart. onActivityCreated
 * builds the rows once the view exists. onResume looks up the contract for symbol, wipes the
 * display when the contract's lastSymbol differs, and calls initSocket, which changes the depth
 * subscription on the shared SocketUtil client and routes its messages to handleData. handleData
 * keeps only depth messages for the current channel, parses and sorts them off the main thread,
 * then feeds the chart and refreshDepthView on the main thread.
 */
package com.selvolio.chainup.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.JsonArray
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.TransactionData
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.manager.MyWebSocketClient
import com.selvolio.chainup.manager.SocketUtil
import com.selvolio.chainup.new_version.ChainUpApp
import com.selvolio.chainup.treaty.bean.ContractBean
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.WsLinkUtils
import com.selvolio.chainup.wedegit.WrapContentViewPager
import com.selvolio.chainup.wedegit.depth.CUDepthChartView

import com.meldebex.news.util.JsonUtils

import org.java_websocket.client.WebSocketClient
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * 行情详情深度页面
 */
class MarketDetailDepthFragment : Fragment() {

    val TAG = this.javaClass.simpleName
    private var param1: String? = null
    /**
     * Holds the shared SocketUtil instance; subscription messages and the data callback go through
     * SocketUtil.getInstance() directly.
     */
    private var mSocketClient: WebSocketClient? = null
    /**
     * Sell rows in ll_sell order; refreshDepthView puts the lowest ask of the shown slice in row
     * 0, and clearDepthView assumes twenty entries.
     */
    private var sellViewList = mutableListOf<View>() //卖盘
    /**
     * Buy rows in ll_buy order; row 0 gets the highest bid because handleData sorts buys by
     * descending price.
     */
    private var buyViewList = mutableListOf<View>() //买盘
    /**
     * Set only by newInstance and not kept in arguments, so an instance rebuilt from its arguments
     * has null here, which the safe call in onCreateView tolerates.
     */
    private var viewPager: WrapContentViewPager? = null

    /**
     * Lookup key for ContractPublicInfoManager in onResume; replaced there by the contract's
     * lowercase symbol, which handleData then uses to match the depth channel.
     */
    var symbol = "btcusd"
    /**
     * Assigned in onResume before initSocket reads it; reading it before that assignment throws
     * because it is lateinit.
     */
    lateinit var currentContract: ContractBean

    companion object {
        @JvmStatic
        fun newInstance(param1: String = "", viewPager: WrapContentViewPager): MarketDetailDepthFragment {
            val fragment =
                MarketDetailDepthFragment()
            fragment.viewPager = viewPager
            val args = Bundle()
            // param1 travels in the Bundle so onCreate can read it back.
            args.putString("param1", param1)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_market_detail_depth, container, false)
        // The inflated root is registered with the pager for position 0 before being returned.
        viewPager?.setObjectForPosition(view, 0)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Rows are built here because initDepthView reaches the containers through this.view,
        // which exists only after onCreateView has returned.
        initDepthView()
    }

    /**
     * 初始化深度view
     */
    private fun initDepthView() {
        Log.d(TAG, "=======initDepthView======")
        // Emptying the lists first keeps each at exactly twenty rows for the current view.
        sellViewList.clear()
        buyViewList.clear()
        // Each pass adds one sell row and one buy row; tv_trend_item_for_depth gets the label
        // 1..20, sell prices colorDrop and buy prices colorRise.
        for (i in 1..20) {
            val view = layoutInflater.inflate(R.layout.item_depth_sell, null)
            val fl_bg = view.findViewById<FrameLayout>(com.chainup.exchange.kk.R.id.fl_bg_item)
            val tv_price = view.findViewById<TextView>(R.id.tv_price_item_for_depth)
            tv_price.setTextColor(ContextCompat.getColor(ChainUpApp.appContext, R.color.colorDrop))
            val tv_quantity = view.findViewById<TextView>(R.id.tv_trend_item_for_depth)
            tv_quantity.text = i.toString()
            this.view!!.findViewById<LinearLayout>(R.id.ll_sell).addView(view)
            sellViewList.add(view)

            val view2 = layoutInflater.inflate(R.layout.item_depth_buy, null)
            val tv_price2 = view2.findViewById<TextView>(R.id.tv_price_item_for_depth)
            tv_price2.setTextColor(ContextCompat.getColor(ChainUpApp.appContext, R.color.colorRise))
            val tv_quantity2 = view2.findViewById<TextView>(R.id.tv_trend_item_for_depth)
            tv_quantity2.text = i.toString()
            this.view!!.findViewById<LinearLayout>(R.id.ll_buy).addView(view2)
            buyViewList.add(view2)


        }
    }

    /**
     * 清空深度数据
     */
    private fun clearDepthView() {
        // Returns when no rows were built; otherwise indexes 0..19, relying on the twenty rows
        // from initDepthView.
        if (sellViewList.isNullOrEmpty()) return
        if (buyViewList.isNullOrEmpty()) return
        for (i in 0..19) {
            sellViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth).text = "--"
            sellViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth).text = "--"
            sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                .setBackgroundResource(R.color.transparent)
            buyViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth).text = "--"
            buyViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth).text = "--"
            buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                .setBackgroundResource(R.color.transparent)
        }
    }

    override fun onResume() {
        super.onResume()
        // With no contract for symbol, nothing below runs and no subscription is made.
        val contract = ContractPublicInfoManager.currentContract(symbol)
        contract?.let {
            currentContract = it
            // The lowercase symbol replaces the field so later channel matching uses the
            // contract's own symbol.
            currentContract.symbol?.toLowerCase()?.let { lowerSymbol ->
                symbol = lowerSymbol
                currentContract.lastSymbol?.let { lastSymbol ->
                    if (symbol != lastSymbol) {
                        // On a symbol change, stale rows and chart data are wiped before the new
                        // stream delivers.
                        clearDepthView()
                        view!!.findViewById<CUDepthChartView>(R.id.customize_depth_chart)?.clearDepthChart()
                    }
                    Log.d(TAG, "=====symbol::$symbol=====" + "lastSymbol:${currentContract.lastSymbol}")
                    // Reached only when lastSymbol is non-null; otherwise no socket setup happens.
                    initSocket()
                }
            }
        }
    }

    /**
     * 刷新深度数据
     */
    internal fun refreshDepthView(depthData: TransactionData) {
        // Expects asks and buys already sorted by descending price, as handleData does before
        // calling.
        depthData.tick?.let {
            var askMaxVol: Float? = null
            var maxAsk = it.asks.maxBy { array ->
                array[1].asFloat
            }
            maxAsk?.let {
                askMaxVol = maxAsk!![1].asFloat
            }

            var maxBuy = it.buys.maxBy { array ->
                array[1].asFloat
            }
            var askAllTrend: MutableList<JsonArray> = mutableListOf()
            var buyAllTrend: MutableList<JsonArray> = mutableListOf()
            // With asks high to low, the last twenty entries are the lowest asks. subList is a
            // view, so the sort below reorders those entries inside tick.asks; in the else case
            // askAllTrend is tick.asks itself and is sorted directly.
            if (it.asks.size >= 20) {
                askAllTrend = it.asks.subList(it.asks.size - sellViewList.size, it.asks.size)
            } else {
                askAllTrend = it.asks
            }
            if (askAllTrend.size > 1) {
                // Ascending price puts the lowest ask in row 0 and the highest shown ask in the
                // last row.
                askAllTrend.sortWith(Comparator { o1, o2 ->
                    compareValues(o1[0].asFloat, o2[0].asFloat)
                })
            }

            // Total of the shown ask volumes; each bar is its cumulative volume over this total,
            // so the last filled row spans the full width.
            var sellAllvol = 0f
            askAllTrend.forEach { sellAllvol += it[1].asFloat }
            // Buys run high to low, so the first twenty entries are the best bids.
            if (it.buys.size >= 20) {
                buyAllTrend = it.buys.subList(0, 20)
            } else {
                buyAllTrend = it.buys
            }
            Log.d(TAG, "======buySubList.size" + buyAllTrend.size + "====")

            var buyAllvol = 0f
            buyAllTrend.forEach { buyAllvol += it[1].asFloat }
            Log.d(TAG, "====buyVolumeSum=:${buyAllvol}======")
            for (i in 0 until sellViewList.size) {
                // More than twenty asks: rows read from the ascending slice. Twenty or fewer go to
                // the else branch, which reads tick.asks, already ascending after the in-place
                // sort above.
                if (it.asks.size > sellViewList.size) {
                    val ll_item_layout = sellViewList[0].findViewById<LinearLayout>(R.id.ll_item_layout)
                    // post runs the sizing later on the UI thread, after layout has had a chance
                    // to give row 0 a measuredWidth; the lambda captures i for its own row.
                    ll_item_layout.post {
                        // 背景条宽度按累计挂单量占比计算
                        val maxWidth = sellViewList[0].findViewById<LinearLayout>(R.id.ll_item_layout).measuredWidth
                        sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                            .setBackgroundResource(R.color.entrust_sell_color)
                        var fl_sell_bg = sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                        val params = fl_sell_bg.layoutParams
                        var calVolume = 0f
                        for (volInt in 0..i) {
                            calVolume += askAllTrend[volInt][1].asFloat
                        }
                        // Example: slice volumes 2, 3 and 5 give sellAllvol 10; with maxWidth 300,
                        // rows 0, 1 and 2 get widths 60, 150 and 300.
                        var width: Float = calVolume / sellAllvol * maxWidth
                        params.width = width.toInt()
                        params.width.let { it1 -> Log.d(TAG, "====1111=width:${it1}=======") }
                        fl_sell_bg.layoutParams = params
                    }
                    sellViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth).text =
                        ContractPublicInfoManager.cutValueByPrecision(askAllTrend[i][0].toString().trim())
                    sellViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth).text =
                        BigDecimalUtils.formatNumber(askAllTrend[i][1].toString())
                } else {
                    // Reset first so rows beyond the available asks show "--" with no bar.
                    sellViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth).text = "--"
                    sellViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth).text = "--"
                    sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                        .setBackgroundResource(R.color.transparent)
                    // Fills only rows that have an ask; with 3 asks, rows 3..19 keep the blank
                    // state set above.
                    if (i < it.asks.size) {
                        val ll_item_layout = sellViewList[0].findViewById<LinearLayout>(R.id.ll_item_layout)
                        ll_item_layout.post {
                            val maxWidth = sellViewList[0].findViewById<LinearLayout>(R.id.ll_item_layout).measuredWidth

                            sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                                .setBackgroundResource(R.color.entrust_sell_color)

                            var fl_sell_bg = sellViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                            val params = fl_sell_bg.layoutParams
                            var calVolume = 0f
                            for (volInt in 0..i) {
                                // Summing tick.asks here matches sellAllvol, because askAllTrend
                                // is this same ascending list when there are twenty asks or fewer.
                                calVolume += it.asks[volInt][1].asFloat
                            }

                            var width: Float = calVolume / sellAllvol * maxWidth

                            Log.d(TAG, "=========" + it.asks[i][1].asFloat + "=," + askMaxVol + "==," + maxWidth + "=======")

                            params.width = width.toInt()
                            params.width.let { it1 -> Log.d(TAG, "====1111=width:${it1}=======") }

                            fl_sell_bg.layoutParams = params
                        }

                        it.asks[i][0].toString().trim().let { price ->
                            sellViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth).text =
                                ContractPublicInfoManager.cutValueByPrecision(price)
                        }
                        sellViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth).text =
                            BigDecimalUtils.formatNumber(it.asks[i][1].toString().trim())
                    }
                }

                // Row i shows the i-th best bid; rows without a bid fall to the else branch and
                // show "--".
                if (it.buys.size > i) {
                    val ll_item_layout = buyViewList[i].findViewById<LinearLayout>(R.id.ll_item_layout)
                    ll_item_layout.post {
                        val maxWidth = buyViewList[0].findViewById<LinearLayout>(R.id.ll_item_layout).measuredWidth
                        buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                            .setBackgroundResource(R.color.entrust_buy_color)
                        var fl_sell_bg1 = buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                        val params = fl_sell_bg1.layoutParams
                        var calVolume = 0f
                        for (volInt in 0..i) {
                            calVolume += it.buys[volInt][1].asFloat
                        }
                        // Cumulative from the best bid down: bids of 4 and 6 with buyAllvol 10 and
                        // maxWidth 300 give widths 120 and 300.
                        var width: Float = calVolume / buyAllvol * maxWidth
                        Log.d(TAG, "=====buy====" + it.buys[i][1].asFloat + "=," + askMaxVol + "==," + maxWidth + "=======")

                        params.width = width.toInt()
                        params.width.let { it1 -> Log.d(TAG, "==buy==1111=width:${it1}=======") }
                        fl_sell_bg1.layoutParams = params
                    }

                    val price = it.buys[i][0].toString().trim()
                    Log.d(TAG, "=======price4Depth:${price}===")
                    buyViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth).text =
                        ContractPublicInfoManager.cutValueByPrecision(price)

                    buyViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth).text =
                        BigDecimalUtils.formatNumber(it.buys[i][1].toString().trim())
                } else {
                    buyViewList[i].findViewById<TextView>(R.id.tv_price_item_for_depth).text = "--"
                    buyViewList[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth).text = "--"

                    buyViewList[i].findViewById<FrameLayout>(R.id.fl_bg_item_for_depth)
                        .setBackgroundResource(R.color.transparent)
                }
            }
        }
    }

    private fun initSocket() {
        Log.d(TAG, "=========initSocket=======")
        // Keeps the shared client; the messages and callback below use the same singleton.
        mSocketClient = SocketUtil.getInstance()

        currentContract.lastSymbol?.let { lastSymbol ->
            if (symbol != lastSymbol) {
                // Only on a symbol change does it send the lastSymbol link built with false and
                // then the current symbol's link; with an unchanged symbol no message is sent and
                // the existing stream is relied on.
                SocketUtil.getInstance().setMsg(WsLinkUtils.getDepthLink(lastSymbol, false).json)
                SocketUtil.getInstance().setMsg(WsLinkUtils.getDepthLink(symbol).json)
            }

            // Registered on every onResume with a lastSymbol, so the singleton delivers each raw
            // message to this fragment's handleData.
            SocketUtil.getInstance().setISocketData(object : MyWebSocketClient.ISocketData {
                override fun getSocketData(data: String) {
                    handleData(data)
                }
            })
        }
    }

    fun handleData(data: String) {
        var jsonObject: JSONObject? = null
        // Unparseable text is logged and dropped, leaving jsonObject null so nothing below runs.
        try {
            jsonObject = JSONObject(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Only messages with a tick and the channel of the current symbol's depth link pass;
        // messages for any other channel, such as a previous symbol's, are ignored.
        jsonObject?.let { jo ->
            if (!jo.isNull("tick") && jo.getString("channel").equals(WsLinkUtils.getDepthLink(symbol).channel)) {
                Log.d(TAG, "=======深度：========" + jo)
                // Parsing and sorting run off the main thread; sortWith reorders the bean's own
                // lists, so the chart and refreshDepthView receive them sorted.
                doAsync {
                    val depthInfo = JsonUtils.jsonToBean(jo.toString(), TransactionData::class.java)
                    depthInfo.tick?.let {
                        var askTickAllTrend = it.asks

                        // Both sides are sorted by descending price as doubles: highest ask first
                        // and highest bid first.
                        if (askTickAllTrend.size > 1) {
                            askTickAllTrend.sortWith(Comparator { o1, o2 ->
                                compareValues(o2[0].asDouble, o1[0].asDouble)
                            })
                        }

                        if ((it.buys).size > 1) {
                            (it.buys).sortWith(Comparator { o1, o2 ->
                                compareValues(o2[0].asDouble, o1[0].asDouble)
                            })
                        }

                        uiThread {
                            // The view may be gone by the time this runs; the update is then
                            // dropped instead of touching missing rows.
                            val rootView = view ?: return@uiThread
                            rootView.findViewById<CUDepthChartView>(R.id.customize_depth_chart)?.depthData = depthInfo

                            refreshDepthView(depthInfo)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets every row to "--" with no bar; returns early if no rows were built.
        clearDepthView()
    }
}
