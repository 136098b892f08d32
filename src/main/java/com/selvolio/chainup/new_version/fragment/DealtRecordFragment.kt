/*
 * Shows the latest deals of the symbol that DepthFragment.liveData holds, kept in the deals list
 * that DealAdapter draws. When the fragment resumes without a socket it opens one, and once a
 * symbol is known it asks for recent deals with a one-time "req" message. handleData treats an
 * answer carrying a "data" array as that history: it rebuilds the list from it and only then
 * subscribes to live pushes, whose tick.data entries are merged in on the UI thread. A symbol
 * change from liveData first sends the false-flagged link for the current symbol, then clears the
 * list and asks for the new symbol's history. onStop closes and drops the socket, so the next
 * onResume starts this cycle again.
 */
package com.selvolio.chainup.new_version.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldebex.news.util.JsonUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.NewTransactionData
import com.selvolio.chainup.manager.MyWebSocketClient
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.new_version.bean.FlagBean
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.util.WsLinkUtils
import com.selvolio.chainup.wedegit.WrapContentViewPager
import org.json.JSONObject

/**
 * 行情详情的最新成交页：先请求最近成交，再订阅实时成交；币对随 DepthFragment.liveData 切换
 */
class DealtRecordFragment : Fragment() {

    private var viewPager: WrapContentViewPager? = null
    private var socketClient: MyWebSocketClient? = null
    private var symbol = ""
    /**
     * Newest deal first and at most MAX_COUNT entries; it is changed only on the UI thread,
     * because handleData posts its changes there.
     */
    private val deals = ArrayList<NewTransactionData.NewTransactionDetail>()
    /**
     * The adapter is given this same list object, so any change to deals needs only
     * notifyDataSetChanged.
     */
    private val adapter = DealAdapter(deals)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dealt_record, container, false)
        viewPager?.setObjectForPosition(view, 1)
        view.findViewById<RecyclerView>(R.id.rv_dealt_record)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        DepthFragment.liveData.observe(this, Observer<FlagBean> {
            // Null values and a repeat of the current symbol are ignored, so a value delivered
            // again after a lifecycle change does not reset the list.
            if (it == null || it.symbol == symbol) return@Observer
            // Sent while symbol still holds the previous value, before it is replaced.
            socketClient?.setMsg(WsLinkUtils.getDealNewLink(symbol, false).json)
            symbol = it.symbol
            deals.clear()
            adapter.notifyDataSetChanged()
            socketClient?.setMsg(dealHistoryLink())
        })
    }

    override fun onResume() {
        super.onResume()
        // A client is built on the first resume and on each resume after a stop, because onStop
        // nulls it. The address follows isContract of liveData's value at that moment.
        if (socketClient == null) {
            socketClient = MyWebSocketClient(if (DepthFragment.liveData.value?.isContract == true) ApiConstants.SOCKET_CONTRACT_ADDRESS else ApiConstants.SOCKET_ADDRESS).apply {
                setISocketData(object : MyWebSocketClient.ISocketData {
                    override fun getSocketData(data: String) {
                        handleData(data)
                    }
                })
            }
            // Covers a liveData value delivered before the socket existed: onActivityCreated runs
            // before onResume, so the observer's setMsg calls were skipped by ?. and the history
            // request is made here instead.
            if (symbol.isNotEmpty()) socketClient?.setMsg(dealHistoryLink())
        }
    }

    override fun onStop() {
        super.onStop()
        socketClient?.close()
        socketClient = null
    }

    /**
     * 最近成交：与实时成交同一频道的一次请求
     */
    private fun dealHistoryLink() = WsLinkUtils.getDealNewLink(symbol).json.replace("\"sub\"", "\"req\"")

    private fun handleData(data: String) {
        val json = JSONObject(data)
        val channel = WsLinkUtils.getDealNewLink(symbol).channel
        // The channel is rebuilt from the current symbol for each message, so messages of other
        // channels, including a previous symbol's, are dropped.
        if (json.optString("channel") != channel) return
        // A message with a data array is the answer to the req; without one, the deals are read
        // from tick.data of a pushed update.
        val list = if (!json.isNull("data")) {
            JsonUtils.jsonToList(json.getJSONArray("data").toString(), NewTransactionData.NewTransactionDetail::class.java)
        } else {
            JsonUtils.jsonToBean(json.toString(), NewTransactionData::class.java).tick.data
        }
        activity?.runOnUiThread {
            // On the history answer the list restarts from it, and only then is the live
            // subscription sent.
            if (!json.isNull("data")) {
                deals.clear()
                socketClient?.setMsg(WsLinkUtils.getDealNewLink(symbol).json)
            }
            // 新成交在前，重复推送的同一笔不再加入
            deals.addAll(0, list.filter { d -> deals.none { it.id == d.id } })
            // Trims from the oldest end. With ids 5, 4, 3 shown and a push of 6 and 5, only 6 is
            // added, giving 6, 5, 4, 3; a list that reaches 21 entries loses its last one.
            while (deals.size > MAX_COUNT) deals.removeAt(deals.lastIndex)
            adapter.notifyDataSetChanged()
        }
    }

    class DealAdapter(data: List<NewTransactionData.NewTransactionDetail>) :
        BaseQuickAdapter<NewTransactionData.NewTransactionDetail, BaseViewHolder>(R.layout.item_dealt_record, data) {
        override fun convert(helper: BaseViewHolder?, item: NewTransactionData.NewTransactionDetail?) {
            // Any side other than "BUY" gets the sell text and the sell colour; a null helper or
            // item draws nothing.
            if (helper == null || item == null) return
            helper.setText(R.id.tv_time, item.ds)
            helper.setText(R.id.tv_side, mContext.getString(if (item.side == "BUY") R.string.kline_text_buy else R.string.kline_text_sell))
            helper.setTextColor(R.id.tv_side, ColorUtil.getMainColorType(item.side == "BUY"))
            helper.setText(R.id.tv_price, item.price)
            helper.setText(R.id.tv_volume, item.vol)
        }
    }

    companion object {
        const val MAX_COUNT = 20

        fun newInstance(viewPager: WrapContentViewPager?) = DealtRecordFragment().apply {
            this.viewPager = viewPager
        }
    }
}
