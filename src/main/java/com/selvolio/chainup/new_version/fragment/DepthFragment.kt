/*
 * Shows a ten-row buy and sell book for the symbol in liveData, a companion LiveData that
 * DealtRecordFragment observes as well. onCreateView builds the fixed rows once and keeps them in
 * buyViews and sellViews, and showDepth only rewrites their texts. The socket has the same
 * lifecycle as the deal page: it is made in onResume when absent, subscribed for flag's symbol if
 * one is known, and closed and dropped in onStop. A new symbol from liveData sends the
 * false-flagged link for the old one, retitles the columns, redraws the rows and subscribes anew.
 * handleData parses and sorts each push where the socket delivers it, then posts the redraw to the
 * UI thread.
 */
package com.selvolio.chainup.new_version.fragment

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.meldebex.news.util.JsonUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.TransactionData
import com.selvolio.chainup.manager.MyWebSocketClient
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.new_version.bean.FlagBean
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.DecimalUtil
import com.selvolio.chainup.util.WsLinkUtils
import com.selvolio.chainup.wedegit.WrapContentViewPager
import org.json.JSONObject

/**
 * 行情详情的深度页：深度图和买卖盘口，订阅当前币对（liveData 给出）的深度
 */
class DepthFragment : Fragment() {

    private var viewPager: WrapContentViewPager? = null
    private var socketClient: MyWebSocketClient? = null
    /**
     * The current symbol's FlagBean; it stays null until liveData first delivers, and until then
     * handleData ignores every message.
     */
    private var flag: FlagBean? = null
    private val buyViews = ArrayList<View>()
    private val sellViews = ArrayList<View>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_depth, container, false)
        viewPager?.setObjectForPosition(view, 0)
        // Row i of buyViews and sellViews shows the i-th best level written by showDepth. Buy
        // prices are coloured with getMainColorType() at its default, sell prices with
        // getMainColorType(false).
        for (i in 0 until ROW_COUNT) {
            val buy = inflater.inflate(R.layout.item_depth_buy, null)
            buy.findViewById<TextView>(R.id.tv_price_item_for_depth)?.setTextColor(ColorUtil.getMainColorType())
            view.findViewById<LinearLayout>(R.id.ll_buy).addView(buy)
            buyViews.add(buy)
            val sell = inflater.inflate(R.layout.item_depth_sell, null)
            sell.findViewById<TextView>(R.id.tv_price_item_for_depth)?.setTextColor(ColorUtil.getMainColorType(false))
            view.findViewById<LinearLayout>(R.id.ll_sell).addView(sell)
            sellViews.add(sell)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        liveData.observe(this, Observer<FlagBean> {
            // Same guard as the deal page: nulls and the symbol already shown are skipped.
            if (it == null || it.symbol == flag?.symbol) return@Observer
            flag?.let { old -> socketClient?.setMsg(WsLinkUtils.getDepthLink(old.symbol, false).json) }
            flag = it
            view?.findViewById<TextView>(R.id.tv_buy_title)?.text = getString(R.string.kline_text_buyVolume, it.baseSymbol)
            view?.findViewById<TextView>(R.id.tv_sell_title)?.text = getString(R.string.kline_text_sellVolume, it.baseSymbol)
            // Redraws from a new TransactionData(), so the previous symbol's rows are replaced
            // before the first push for the new one.
            showDepth(TransactionData())
            socketClient?.setMsg(WsLinkUtils.getDepthLink(it.symbol).json)
        })
    }

    override fun onResume() {
        super.onResume()
        if (socketClient == null) {
            // The address is chosen from isContract when the socket is made, so a switch between
            // contract and spot takes effect only after onStop and a later resume.
            socketClient = MyWebSocketClient(if (liveData.value?.isContract == true) ApiConstants.SOCKET_CONTRACT_ADDRESS else ApiConstants.SOCKET_ADDRESS).apply {
                setISocketData(object : MyWebSocketClient.ISocketData {
                    override fun getSocketData(data: String) {
                        handleData(data)
                    }
                })
            }
            // Subscribes here when liveData delivered before the socket existed and the observer's
            // setMsg was therefore skipped.
            flag?.let { socketClient?.setMsg(WsLinkUtils.getDepthLink(it.symbol).json) }
        }
    }

    override fun onStop() {
        super.onStop()
        socketClient?.close()
        socketClient = null
    }

    private fun handleData(data: String) {
        val json = JSONObject(data)
        // Without a flag there is no channel to match, so the message is ignored.
        val symbol = flag?.symbol ?: return
        if (json.isNull("tick") || json.optString("channel") != WsLinkUtils.getDepthLink(symbol).channel) return
        val depth = JsonUtils.jsonToBean(data, TransactionData::class.java)
        // 卖盘按价格从低到高，买盘从高到低
        depth.tick.asks.sortBy { it[0].asDouble }
        // Row 0 is then the best level: buys priced 99, 101, 100 become 101, 100, 99, and asks
        // priced 12, 10, 11 become 10, 11, 12.
        depth.tick.buys.sortByDescending { it[0].asDouble }
        // Sorting happens before the post, so the UI thread only sets texts.
        activity?.runOnUiThread {
            showDepth(depth)
        }
    }

    private fun showDepth(depth: TransactionData) {
        // Precisions come from flag and fall back to 0 when there is none.
        val price = flag?.pricePrecision ?: 0
        val volume = flag?.volumePrecision ?: 0
        for (i in 0 until ROW_COUNT) {
            // it[0] is the price and it[1] the quantity; rows past the end of a side's list show
            // "--" in both columns.
            val buy = depth.tick.buys.getOrNull(i)
            buyViews[i].findViewById<TextView>(R.id.tv_price_item_for_depth).text =
                buy?.let { DecimalUtil.cutValueByPrecision(it[0].asString, price) } ?: "--"
            buyViews[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth).text =
                buy?.let { DecimalUtil.cutValueByPrecision(it[1].asString, volume) } ?: "--"
            val sell = depth.tick.asks.getOrNull(i)
            sellViews[i].findViewById<TextView>(R.id.tv_price_item_for_depth).text =
                sell?.let { DecimalUtil.cutValueByPrecision(it[0].asString, price) } ?: "--"
            sellViews[i].findViewById<TextView>(R.id.tv_quantity_item_for_depth).text =
                sell?.let { DecimalUtil.cutValueByPrecision(it[1].asString, volume) } ?: "--"
        }
    }

    companion object {
        const val ROW_COUNT = 10

        /**
         * 当前币对，MarketDetail4Activity 在主线程设置
         */
        val liveData = MutableLiveData<FlagBean>()

        fun newInstance(viewPager: WrapContentViewPager?) = DepthFragment().apply {
            this.viewPager = viewPager
        }
    }
}
