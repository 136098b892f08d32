/*
 * Drives a spot trading screen for the current coin pair. A websocket streams the 24-hour ticker
 * and order-book depth, and a five-second HTTP poll refreshes the available balance and open
 * orders. Static LiveData in the companion carries the buy/sell side, depth level, pair changes
 * and order-created events between this fragment and other views. onFragmentResume sets
 * socketWanted, builds a fresh socket and starts polling; onFragmentPause clears the poll and
 * closes the socket. Gzip frames are unpacked, pings are answered, and other frames are routed by
 * channel in handleData. When the pair changes, the old channels are unsubscribed before
 * coinMapBean is replaced, so the new channels and balance requests use the new symbol.
 */
package com.selvolio.chainup.new_version.fragment

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldebex.news.util.JsonUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.base.LazyLoadBaseFragment
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.TransactionData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.trade.EntrustBean
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.activity.CurrentEntrustActivity
import com.selvolio.chainup.new_version.activity.MarketDetail4Activity
import com.selvolio.chainup.new_version.adapter.CurrentEntrustAdapter
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.DecimalUtil
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.new_version.view.depth.HorizontalDepthLayout
import com.selvolio.chainup.new_version.view.depth.TradeView
import com.selvolio.chainup.new_version.view.depth.VerticalDepthLayout
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.WsLinkUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.net.URI
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.anko.doAsync
import org.json.JSONObject


private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Callbacks must agree on three fields. coinMapBean decides which channels are subscribed and
 * which incoming messages are accepted. curDepthIndex picks the one depth channel that is listened
 * to. tradeOrientation decides which balance the poll shows.
 */
class CVCTradeFragment : LazyLoadBaseFragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Replaced on every initSocket call and unset until the first resume. That is why sendMsg and
     * onFragmentPause check isInitialized before touching it.
     */
    lateinit var socketClient: WebSocketClient
    /**
     * Written only by the liveData4TransType observer. Read by getEachEntrust to choose the
     * quote-coin balance (TYPE_BUY) or the base-coin balance (any other value).
     */
    var tradeOrientation: Int = 0
    //当前币币对
    var coinMapBean: CoinMapBean = PublicInfoManager.getInstance().currentCoinMap
    /**
     * The adapter is built on this same list, and setNewData is given it again. Clearing and
     * refilling it in place is how every refresh reaches the screen.
     */
    val currentOrderList: ArrayList<Order> = ArrayList()
    val curEntrustAdapter: CurrentEntrustAdapter = CurrentEntrustAdapter(currentOrderList)
    /**
     * Holds the polling interval. size() of 0 means no poll is running, which the order-created
     * observer checks. clear() is used rather than dispose() so later calls can add a new interval
     * to the same container.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()
    /**
     * At most one balance observer stays registered. Each successful getAvailableBalance removes
     * the previous one before adding its own.
     */
    private var balanceObserver: Observer<Int>? = null
    @Volatile private var socketWanted = false

    /**
     * These LiveData objects are static. They are shared by every instance of this fragment and
     * outlive it, so a value posted by another screen, or left from an earlier instance, is
     * delivered to the next observer.
     */
    companion object {
        const val TYPE_BUY = 0
        const val TYPE_SELL = 1
        const val TYPE_MARKET: Int = 1
        const val TYPE_LIMIT: Int = 0

        //深度
        var curDepthIndex:Int = 0

        /**
         * postValue is used on liveData4depth because handleData runs on the websocket thread. The
         * other fields are posted from click handlers and other screens.
         */
        var liveData4depth = MutableLiveData<TransactionData>()
        var liveData4depthLevel = MutableLiveData<Int>()
        var liveData4TransType = MutableLiveData<Int>()
        var liveData4PriceType = MutableLiveData<Int>()
        var liveData4CoinMapBean = MutableLiveData<CoinMapBean>()
        var liveData4CreateOrder = MutableLiveData<Boolean>()

        /**
         * The two strings are stored under "param1" and "param2" and read back in onCreate.
         */
        @JvmStatic
        fun newInstance(param1: String = "", param2: String = "") =
            CVCTradeFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }




    override fun setLayoutId() = R.layout.fragment_cvctrade

    override fun initData() {
    }

    /**
     * Only wires click handlers and the order list. Socket and polling start later, in
     * onFragmentResume.
     */
    override fun initView() {
        view?.findViewById<LinearLayout>(R.id.ll_all_entrust_order)?.setOnClickListener {
            // Opening the full order list requires a logged-in user; checkLogin is passed true
            // here and false in the background refreshes.
            if (LoginManager.checkLogin(context, true)) {
                CurrentEntrustActivity.enter2(context!!)
            }
        }
        view?.findViewById<ImageButton>(R.id.ib_kline)?.setOnClickListener {
            //k线
            MarketDetail4Activity.enter2(context!!)
            // Posted after the activity is started. LiveData keeps the last value, so the detail
            // screen receives this pair when it starts observing.
            MarketDetail4Activity.liveData4CoinMapBean.postValue(coinMapBean)
        }
        view?.findViewById<ImageButton>(R.id.ib_change_direction)?.setOnClickListener {
            //切换交易的展示模式
            PublicInfoManager.getInstance().setDepthType(!PublicInfoManager.getInstance().isHorizontalDepth)
            if (PublicInfoManager.getInstance().isHorizontalDepth) {
                view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.visibility =
                    View.VISIBLE
                view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.visibility =
                    View.GONE
                view?.findViewById<ImageButton>(R.id.ib_change_direction)?.setImageResource(R.mipmap.exchange_verticalversion)
                // Both branches clear the vertical depth view and reset the horizontal tape to 0,
                // so whichever layout becomes visible starts empty until new depth frames arrive.
                view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.clearDepthView()
                view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.changeTape(0,false)
            } else {
                view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.visibility =
                    View.GONE
                view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.visibility =
                    View.VISIBLE
                view?.findViewById<ImageButton>(R.id.ib_change_direction)?.setImageResource(R.mipmap.exchange_horizontalversion)
                view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.clearDepthView()
                view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.changeTape(0,false)
            }
        }
        view?.findViewById<TextView>(R.id.rb_buy)?.setOnClickListener {
            // The tab clicks only go through setTopBar; the real side change happens in the
            // liveData4TransType observer it triggers.
            setTopBar(true)
        }
        view?.findViewById<TextView>(R.id.rb_sell)?.setOnClickListener {
            setTopBar(false)
        }
        view?.findViewById<TextView>(R.id.tv_coin_map)?.setOnClickListener {
            // Sets NewMainActivity's flag before opening the drawer that lives in the host
            // activity's layout.
            NewMainActivity.liveData.value = true
            activity?.findViewById<DrawerLayout>(com.chainup.exchange.kk.R.id.ly_drawer)?.openDrawer(Gravity.START)
        }


        //初始化当前委托列表
        initEntrustOrder()
    }

    /**
     * Restyles the tabs at once and posts the side. The posted value then reaches the observer in
     * onActivityCreated, which restyles again, clears the price field and sets tradeOrientation.
     * It also reaches balanceObserver, which swaps the balance labels.
     */
    fun setTopBar(buyOrSell:Boolean) {
        if (buyOrSell) {
            view?.findViewById<TextView>(R.id.rb_buy)?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            view?.findViewById<TextView>(R.id.rb_sell)?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            view?.findViewById<TextView>(R.id.rb_buy)?.setTextColor(ContextCompat.getColor(context!!,R.color.text_color))
            view?.findViewById<TextView>(R.id.rb_sell)?.setTextColor(ContextCompat.getColor(context!!,R.color.normal_text_color))
            view?.findViewById<View>(R.id.view_buy_bg)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.view_sell_bg)?.visibility = View.GONE
            liveData4TransType.postValue(TYPE_BUY)

        } else {
            view?.findViewById<TextView>(R.id.rb_buy)?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            view?.findViewById<TextView>(R.id.rb_sell)?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            view?.findViewById<TextView>(R.id.rb_buy)?.setTextColor(ContextCompat.getColor(context!!,R.color.normal_text_color))
            view?.findViewById<TextView>(R.id.rb_sell)?.setTextColor(ContextCompat.getColor(context!!,R.color.text_color))
            view?.findViewById<View>(R.id.view_buy_bg)?.visibility = View.GONE
            view?.findViewById<View>(R.id.view_sell_bg)?.visibility = View.VISIBLE
            liveData4TransType.postValue(TYPE_SELL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so the socket, disposables and order
        // list are not rebuilt when the activity is recreated.
        retainInstance = true
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }




    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Posted before observe is called; postValue delivers on the main thread afterwards. The
        // observer registered below therefore receives TYPE_BUY, and every activity creation
        // starts on the buy side.
        liveData4TransType.postValue(TYPE_BUY)
        liveData4TransType.observe(this, object : Observer<Int> {
            override fun onChanged(integer: Int?) {
                // Any value other than TYPE_BUY is treated as sell. Both branches clear et_price
                // so a price typed for one side is not reused for the other.
                if(integer!! != TYPE_BUY) {
                    view?.findViewById<TextView>(R.id.rb_buy)?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    view?.findViewById<TextView>(R.id.rb_sell)?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    view?.findViewById<TextView>(R.id.rb_buy)?.setTextColor(ContextCompat.getColor(context!!,R.color.normal_text_color))
                    view?.findViewById<TextView>(R.id.rb_sell)?.setTextColor(ContextCompat.getColor(context!!,R.color.text_color))
                    view?.findViewById<View>(R.id.view_buy_bg)?.visibility = View.GONE
                    view?.findViewById<View>(R.id.view_sell_bg)?.visibility = View.VISIBLE
                    //卖跟新
                    view?.findViewById<EditText>(R.id.et_price)?.text?.clear()
                    tradeOrientation = TYPE_SELL
                } else {
                    view?.findViewById<TextView>(R.id.rb_buy)?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    view?.findViewById<TextView>(R.id.rb_sell)?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    view?.findViewById<TextView>(R.id.rb_buy)?.setTextColor(ContextCompat.getColor(context!!,R.color.text_color))
                    view?.findViewById<TextView>(R.id.rb_sell)?.setTextColor(ContextCompat.getColor(context!!,R.color.normal_text_color))
                    view?.findViewById<View>(R.id.view_buy_bg)?.visibility = View.VISIBLE
                    view?.findViewById<View>(R.id.view_sell_bg)?.visibility = View.GONE
                    //买更新
                    view?.findViewById<EditText>(R.id.et_price)?.text?.clear()
                    tradeOrientation = TYPE_BUY
                }
            }
        })

        //定时卖单深度
        liveData4depthLevel.observe(this, object : Observer<Int> {
            override fun onChanged(integer: Int?) {
                // Example: curDepthIndex 0 and a new value of 2. The observer unsubscribes level
                // "0", subscribes level "2", and only then stores 2. Updating curDepthIndex
                // earlier would send the unsubscribe for the wrong level.
                if(curDepthIndex != integer) {
                    Log.d(TAG, "====之前深度:$curDepthIndex,当前深度：$integer======")
                    sendMsg(
                        WsLinkUtils.getDepthLink(
                            coinMapBean.symbol,
                            false,
                            curDepthIndex.toString()
                        )
                            .json
                    )
                    sendMsg(
                        WsLinkUtils.getDepthLink(
                            coinMapBean.symbol,
                            true,
                            integer.toString()
                        )
                            .json
                    )
                    // From here on handleData accepts only depth frames for the new level.
                    curDepthIndex = integer!!
                }
            }
        })

        // Shows the starting pair's name before any ticker arrives; initTap then puts "--" in the
        // price labels.
        view?.findViewById<TextView>(R.id.tv_coin_map)?.text = coinMapBean.name
        //切换币对
        initTap()
        // Runs for every pair posted by other screens. Nothing happens when the symbol equals the
        // one already shown.
        liveData4CoinMapBean.observe(this, object : Observer<CoinMapBean> {
            override fun onChanged(bean: CoinMapBean?) {
                Log.d(TAG, "========previousCoin:${coinMapBean.symbol},currentCoin:${bean?.symbol}=========")
                // Only the symbols are compared, so a re-post of the same pair causes no
                // resubscription.
                if(coinMapBean.symbol != bean?.symbol) {
                    //切换成功
                    //重置界面
                    initTap()

                    //之前的币对取消订阅
                    sendMsg(WsLinkUtils.tickerFor24HLink(coinMapBean.symbol, false))
                    // Unsubscribe messages are built from the old coinMapBean, so they must be
                    // sent before the assignment below. If the socket is not open, sendMsg drops
                    // them, and the next onOpen subscribes using whatever coinMapBean is then.
                    sendMsg(WsLinkUtils.getDepthLink(coinMapBean.symbol, false).json)

                    sendMsg(WsLinkUtils.tickerFor24HLink(bean?.symbol ?: ""))
                    sendMsg(WsLinkUtils.getDepthLink(bean?.symbol ?: "").json)

                    // Assigned before getAvailableBalance, which reads coinMapBean.symbol for its
                    // request and coinMapBean.name for its labels.
                    coinMapBean = bean!!
                    //获取可用余额
                    getAvailableBalance()

                    PublicInfoManager.getInstance().setCurrentCoinMapName(bean.name)

                    // The horizontal layout keeps its own copy of the pair and must be updated
                    // here.
                    view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.coinMapBean = coinMapBean

                    requireActivity().runOnUiThread {
                        view?.findViewById<TextView>(R.id.tv_coin_map)?.text = coinMapBean.name
                        view?.findViewById<EditText>(R.id.et_price)?.setText("")
                    }
                }

            }
        })

        //交易成功监听
        liveData4CreateOrder.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
               // A new order restarts polling only when none is running. Polling stops itself once
               // the open-order list comes back empty, and this check avoids stacking a second
               // interval on a running one.
               if(b == true && disposables.size() == 0) {
                   getEntrustInterval5()
               }
            }
        })
    }



    /**
     * The adapter is bound once here. Later updates only replace the contents of currentOrderList.
     */
    private fun initEntrustOrder() {

        view?.findViewById<RecyclerView>(R.id.rv_current_entrust)?.layoutManager = LinearLayoutManager(context)

        curEntrustAdapter.bindToRecyclerView(view?.findViewById<RecyclerView>(R.id.rv_current_entrust))

        view?.findViewById<RecyclerView>(R.id.rv_current_entrust)?.setAdapter(curEntrustAdapter)
        // The empty layout appears whenever the list has no rows, including after polling clears
        // it.
        curEntrustAdapter.setEmptyView(R.layout.item_new_empty)
        curEntrustAdapter.notifyDataSetChanged()
        curEntrustAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View,
                i: Int
            ) {
                // Clicks arriving while the adapter has no data are ignored.
                if (adapter == null || adapter?.data == null || adapter?.data?.isEmpty() == true) {
                    return
                }
                try {
                    // The row is read by click position from the adapter's current data. An
                    // out-of-range index or wrong type throws and is caught below.
                    val order: Order? = adapter.data.get(i) as Order?
                    val status: Int? = order?.status
                    // only orders in status 0, 1 or 3 can be cancelled
                    if ((status == 0)
                        || (status == 1)
                        || (status == 3)
                    ) {
                        // The cancel symbol is base coin plus quote coin in lower case, e.g. "BTC"
                        // and "USDT" give "btcusdt".
                        deleteOrder(order?.id.toString(), (order?.baseCoin+order?.countCoin).toLowerCase(), i)
                    }

                } catch (e: Exception) {
                    // Failures are only printed; the list is not changed.
                    e.printStackTrace()
                }
            }


        })
    }

    //初始化tap栏
    fun initTap() {
        // Resets the ticker labels to "--" and empties both depth views. It is called on start and
        // on every pair switch, so values from the previous pair are not shown.
        view?.findViewById<TextView>(R.id.tv_close_price)?.text = "--"
        view?.findViewById<TextView>(R.id.tv_converted_close_price)?.text = "--"
        view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.clearDepthView()
        view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.changeTape(0,false)
    }

    /**
     * Each resume shows the depth layout matching the stored preference, opens a new socket and
     * restarts polling. onFragmentPause undoes the socket and polling.
     */
    override fun onFragmentResume() {
        Log.d(TAG, "=========币币界面可见=========")
        //切换交易模式
        if (PublicInfoManager.getInstance().isHorizontalDepth) {
            view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.visibility =
                View.VISIBLE
            view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.visibility =
                View.GONE
        } else {
            view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.visibility =
                View.GONE
            view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.visibility =
                View.VISIBLE
        }

            // socketWanted is set before initSocket so the onOpen check lets the new socket
            // subscribe.
            socketWanted = true
            initSocket()
        //获取可用余额
        getAvailableBalance()


        Log.d(TAG, "======&&&&&&=====" + DataManager.getCoinMapBySymbol("btcusdt").toString())

        // Adds a new interval on every resume. This stays single only because onFragmentPause
        // clears disposables.
        getEntrustInterval5()


    }



    //获取可用余额
    fun getAvailableBalance() {
        // Without a login nothing is requested, and the balance labels keep their previous text.
        if (!LoginManager.checkLogin(context, false)) {
            return
        }
        // The same endpoint returns both balances and the open orders, so this call refreshes
        // both.
        HttpClient.instance.getNewEntrust(coinMapBean.symbol)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                NetObserver<EntrustBean?>() {
                override fun onHandleSuccess(bean: EntrustBean?) {
                    Log.d(TAG, "=======可用余额：=====${bean}")
                    // The observer is tied to this fragment's lifecycle. It keeps updating
                    // the balance labels from this response whenever the buy or sell side changes
                    // later.
                    balanceObserver?.let { liveData4TransType.removeObserver(it) }
                    // Captures this response's bean. Later side changes show these numbers until
                    // the next successful call replaces the observer.
                    balanceObserver = object : Observer<Int> {
                        override fun onChanged(integer: Int?) {
                            // Sell side (or no side yet): shows the base-coin balance with the
                            // name before "/". For "BTC/USDT", indexOf("/") is 3 and substring(0,
                            // 3) gives "BTC".
                            if(integer == null || integer != TYPE_BUY) {
                                view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.findViewById<TextView>(R.id.tv_available_balance)?.let {
                                    it.text = "${StringUtils.getString(R.string.assets_text_available)} ${bean?.baseCoinBalance} ${coinMapBean.name.substring(
                                        0,
                                        (coinMapBean.name.indexOf("/") + 1 - 1)
                                    )}"
                                }
                                view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.findViewById<TextView>(R.id.tv_available_balance)?.let {
                                    it.text = "${StringUtils.getString(R.string.assets_text_available)} ${bean?.baseCoinBalance} ${coinMapBean.name.substring(
                                        0,
                                        (coinMapBean.name.indexOf("/") + 1 - 1)
                                    )}"
                                }
                                view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.findViewById<TradeView>(R.id.trade_amount_view)?.canUseMoney =
                                    bean?.baseCoinBalance!!
                                view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.findViewById<TradeView>(R.id.trade_amount_view)?.canUseMoney = bean?.baseCoinBalance!!
                            } else {
                                // Buy side: the quote-coin balance goes into both TradeViews and
                                // labels. For "BTC/USDT", substring(4) gives "USDT".
                                view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.findViewById<TradeView>(R.id.trade_amount_view)?.canUseMoney =
                                    bean?.countCoinBalance!!
                                view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.findViewById<TradeView>(R.id.trade_amount_view)?.canUseMoney =
                                    bean?.countCoinBalance!!
                                view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.findViewById<TextView>(R.id.tv_available_balance)?.let {
                                    it.text = "${StringUtils.getString(R.string.assets_text_available)} ${bean?.countCoinBalance} ${coinMapBean.name.substring(
                                        coinMapBean.name.indexOf("/") + 1
                                    )}"
                                }
                                view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.findViewById<TextView>(R.id.tv_available_balance)?.let {
                                    it.text = "${StringUtils.getString(R.string.assets_text_available)} ${bean?.countCoinBalance} ${coinMapBean.name.substring(
                                        coinMapBean.name.indexOf("/") + 1
                                    )}"
                                }
                            }
                        }
                    }
                    // A newly added observer receives the current side from LiveData once the
                    // fragment is active, so the labels fill in right away.
                    liveData4TransType.observe(this@CVCTradeFragment, balanceObserver!!)

                    // A null list leaves the shown orders as they were; a non-null list, even an
                    // empty one, replaces them.
                    if (null != bean?.orderList) {
                        Log.d(TAG, "======mList=()====" + bean?.orderList?.size)
                        currentOrderList.clear()
                        val orderList = bean.orderList
                        currentOrderList.addAll(orderList)
                        curEntrustAdapter.setNewData(currentOrderList)
                    }

                }

                // Only a snackbar is shown; the previous balance observer stays registered.
                override fun onHandleError(code: Int, msg: String?) {
                    Log.d(TAG, "====获取当前委托code:$code,msg:$msg=====")
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg ?: "", false)
                }

            })
    }

    /**
     * Handles decompressed websocket text on the socket thread. Only frames with a non-null "tick"
     * are considered, and each is matched against channel names built from the current pair.
     * Frames for an old pair or another depth level therefore fall through unused. Any parse error
     * is printed and dropped.
     */
    fun handleData(data:String) {
        try {
            val jsonObj = JSONObject(data)
            if (!jsonObj.isNull("tick")) {
                //当前的币币行情
                if(jsonObj.getString("channel") == WsLinkUtils.tickerFor24HLink(coinMapBean.symbol, isCombine = true)){
                    // JSON-to-bean conversion runs off the socket thread. The view updates are
                    // then posted to the UI thread.
                    doAsync {
                        Log.d(TAG, "====24H行情:${jsonObj}")
                        val tickObj = jsonObj.optJSONObject("tick")
                        val tick: QuotesData.Tick =
                            JsonUtils.jsonToBean(tickObj.toString(), QuotesData.Tick::class.java)
                        requireActivity().runOnUiThread {
                            // A rise of zero or more gets the default main color; a negative rise
                            // gets getMainColorType(false).
                            if (tick.rose >= 0) {
                                view?.findViewById<TextView>(R.id.tv_close_price)?.setTextColor(
                                    ColorUtil.getMainColorType()
                                )
                            } else {
                                view?.findViewById<TextView>(R.id.tv_close_price)?.setTextColor(
                                    ColorUtil.getMainColorType(
                                        false
                                    )
                                )
                            }
                            // The close price is cut to the pair's price precision before display.
                            view?.findViewById<TextView>(R.id.tv_close_price)?.text =
                                DecimalUtil.cutValueByPrecision(tick.close, coinMapBean.price)

                            // The price field is prefilled with the close only when it is not
                            // focused and still empty, so a price the user is typing or has typed
                            // is never overwritten.
                            if(view?.findViewById<EditText>(R.id.et_price) != null && !view?.findViewById<EditText>(R.id.et_price)?.isFocused!!) {
                                if(view?.findViewById<EditText>(R.id.et_price)?.text == null || view?.findViewById<EditText>(R.id.et_price)?.text?.isEmpty()!!) {
                                    view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.findViewById<EditText>(R.id.et_price)?.setText(tick.close)
                                    view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.findViewById<EditText>(R.id.et_price)?.setText(tick.close)
                                }

                            }
                            if (!TextUtils.isEmpty(coinMapBean.name) && coinMapBean.name.contains(
                                    "/"
                                )
                            ) {
                                // Converts using the quote coin, the part after "/". For
                                // "BTC/USDT" that is "USDT" together with the close price. Names
                                // without "/" skip the conversion.
                                val cnyPrice = RateManager.getCNYByCoinName(
                                    coinMapBean.name.split(
                                        "/"
                                    )[1], tick.close
                                )
                                view?.findViewById<TextView>(R.id.tv_converted_close_price)?.text =
                                    cnyPrice
                            }
                        }
                    }
                }
                //订阅深度
                if(jsonObj.getString("channel") == WsLinkUtils.getDepthLink(coinMapBean.symbol, true, curDepthIndex.toString()).channel) {
                    // The whole frame, not just the tick, is parsed into TransactionData and
                    // posted for the depth views.
                    val data: TransactionData = JsonUtils.jsonToBean(jsonObj.toString(), TransactionData::class.java)
                    liveData4depth.postValue(data)
                }
            }




        } catch (e: Exception) {
            // Malformed JSON or a missing "channel" key ends up here and the frame is skipped.
            e.printStackTrace()
        }

    }


    /**
     * Builds a new client on every call and stores it in socketClient before connecting. The
     * onOpen check compares against this field, so only the latest socket subscribes.
     */
    private fun initSocket() {
        socketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                // close() is a no-op while the socket is still connecting, so one that opens after
                // a pause, or after a newer socket was built, is closed here instead.
                if (!socketWanted || this !== socketClient) { close(); return }
                // Subscriptions are sent only after the connection opens, because sendMsg drops
                // anything sent while the socket is not open.
                sendMsg(WsLinkUtils.tickerFor24HLink(coinMapBean.symbol))
                sendMsg(WsLinkUtils.getDepthLink(coinMapBean.symbol).json)
            }

            // Text frames are only logged; all data handling goes through the binary handler
            // below.
            override fun onMessage(message: String?) {
                Log.d(TAG, "++++socket:${message}+++")
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.d(TAG, "=====onClose:${code},${reason},${remote}========")
            }

            // Binary frames are gzip data. After decompression they are either answered as
            // heartbeats or passed to handleData.
            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                if (bytes == null) return
                val data = GZIPUtils.uncompressToString(bytes.array())
                if (!data.isNullOrBlank()) {
                    // Any frame containing "ping" anywhere is treated as a heartbeat and never
                    // reaches handleData. Every occurrence is replaced with "pong" and the rest of
                    // the text is sent back unchanged.
                    if (data.contains("ping")) {
                        val replace = data.replace("ping", "pong")
                        sendMsg(replace)
                    } else {
                        handleData(data)
                    }
                }
            }

            // Errors are only logged; no reconnect happens until the next resume builds a new
            // socket.
            override fun onError(ex: java.lang.Exception?) {
                Log.d(TAG, "+++onError+socket:${ex?.printStackTrace()}+++")
            }
        }

        // connect() returns without waiting for the handshake, so code right after it cannot send
        // yet.
        socketClient?.connect()
    }

    /**
     * Messages are silently dropped when the socket was never built or is not open. A
     * WebsocketNotConnectedException raised if it closes between the check and the send is caught.
     */
    fun sendMsg(msg: String) {
        Log.i(TAG, msg)
        if (this::socketClient.isInitialized) {
            if (socketClient.isOpen) {
                try {
                    socketClient.send(msg)
                } catch (e: WebsocketNotConnectedException) {
                    e.printStackTrace()
                }
            }
        }
    }



    /**
     * Emits at once and then every five seconds. Each tick runs getEachEntrust on the main thread,
     * and the interval lives in disposables so clear() stops it.
     */
    private fun getEntrustInterval5() {
        Log.d(TAG, "========getEntrustInterval5()${disposables.isDisposed},::${disposables.size()}=======")
            disposables.add(Observable.interval(0, 5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(getObserver()))

    }

    /**
     * The interval never completes or fails on its own, so the empty handlers are never reached in
     * normal polling.
     */
    private fun getObserver(): DisposableObserver<Long> {
        return object : DisposableObserver<Long>() {
            override fun onNext(t: Long) {
                getEachEntrust()
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }


        }
    }

    
    /**
     * One poll: refreshes the balance for the current side and replaces the open orders. It stops
     * polling when logged out, on a null response, when no orders are open, or on error. A new
     * order or the next resume starts it again.
     */
    fun getEachEntrust(){
        // Logging out stops the poll instead of leaving it running without a session.
        if (!LoginManager.checkLogin(this, false)) {
            disposables?.clear()
            return
        }
        HttpClient.instance.getNewEntrust(coinMapBean.symbol)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<EntrustBean?>(){
                override fun onHandleSuccess(entrustBean: EntrustBean?) {
                    Log.d(TAG, "=====onHandleSuccess=买:${entrustBean?.countCoinBalance},卖:${entrustBean?.baseCoinBalance}=====")
                    // Buy side: the quote-coin balance goes into both TradeViews and labels, with
                    // the name after "/" as the unit.
                    if(null != entrustBean && tradeOrientation == TYPE_BUY) {
                        view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.findViewById<TradeView>(R.id.trade_amount_view)?.canUseMoney = entrustBean?.countCoinBalance!!
                        view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.findViewById<TradeView>(R.id.trade_amount_view)?.canUseMoney = entrustBean.countCoinBalance!!
                        view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.findViewById<TextView>(R.id.tv_available_balance)?.let {
                            it.text = "${StringUtils.getString(R.string.assets_text_available)} ${entrustBean.countCoinBalance} ${coinMapBean.name.substring(coinMapBean.name.indexOf("/") + 1)}"
                        }
                        view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.findViewById<TextView>(R.id.tv_available_balance)?.let {
                            it.text = "${StringUtils.getString(R.string.assets_text_available)} ${entrustBean.countCoinBalance} ${coinMapBean.name.substring(coinMapBean.name.indexOf("/") + 1)}"
                        }
                    } else if(null != entrustBean) {
                        // Sell side: the base-coin balance with the name before "/". For
                        // "BTC/USDT", substring(0, 3) gives "BTC".
                        view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.findViewById<TextView>(R.id.tv_available_balance)?.let {
                            it.text = "${StringUtils.getString(R.string.assets_text_available)} ${entrustBean.baseCoinBalance} ${coinMapBean.name.substring(0, (coinMapBean.name.indexOf("/") - 0))}"
                        }
                        view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.findViewById<TextView>(R.id.tv_available_balance)?.let {
                            it.text = "${StringUtils.getString(R.string.assets_text_available)} ${entrustBean.baseCoinBalance} ${coinMapBean.name.substring(0, (coinMapBean.name.indexOf("/") - 0))}"
                        }
                        view?.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth)?.findViewById<TradeView>(R.id.trade_amount_view)?.canUseMoney = entrustBean.baseCoinBalance!!
                        view?.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)?.findViewById<TradeView>(R.id.trade_amount_view)?.canUseMoney = entrustBean.baseCoinBalance!!
                    } else {
                        // A null response stops polling, but the code below still runs; the safe
                        // call then finds no list and returns.
                        disposables?.clear()
                    }
                    // A null list returns without touching the shown orders or the polling state.
                    if (entrustBean?.orderList == null) {
                        return
                    }
                    // With no open orders left there is nothing to watch, so the list is emptied
                    // and polling stops.
                    if (entrustBean.orderList.isEmpty()) {
                        currentOrderList.clear()
                        curEntrustAdapter.notifyDataSetChanged()
                        curEntrustAdapter.setNewData(currentOrderList)

                        disposables?.clear()
                    } else {
                        Log.d(TAG, "======当前委托：====" + entrustBean?.orderList?.size)
                        currentOrderList.clear()
                        currentOrderList.addAll(entrustBean.orderList)
                        curEntrustAdapter.setNewData(currentOrderList)
                    }


                }

                // Any error stops polling and shows the server message.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    disposables?.clear()
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                }
            })
    }





    /**
     * Mirrors onFragmentResume: polling is cleared and the socket is closed.
     */
    override fun onFragmentPause() {
        Log.d(TAG, "=========币币界面不可见=========")
        //取消定时获取委托订单
        disposables?.clear()
        // Cleared before close so a socket still connecting closes itself in onOpen instead of
        // subscribing.
        socketWanted = false
        // close() is called whether or not the socket has opened.
        if (this::socketClient.isInitialized && socketClient.isOpen) {
            socketClient.close()
        } else if (this::socketClient.isInitialized) {
            socketClient.close()
        }


    }
    /**
     * Cancels one order and, on success, removes its row from the list.
     */
    private fun deleteOrder(order_id: String, symbol: String, pos: Int) {
        HttpClient.instance.cancelOrder(order_id, symbol)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any?>() {
                override fun onHandleSuccess(t: Any?) {
                    DisplayUtil.showSnackBar(activity?.window?.decorView,context?.getString(R.string.common_tip_cancelSuccess))
                    // A poll may have replaced the list before the cancel returns, so the row is
                    // looked up by order id.
                    val idx = curEntrustAdapter.data.indexOfFirst { it.id.toString() == order_id }
                    if (idx >= 0) curEntrustAdapter.remove(idx)

                    // Refreshes the balances and reloads the order list from the server after the
                    // cancel.
                    getAvailableBalance()
                }

                override fun onHandleError(msg: String?) {
                    super.onHandleError(msg)
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg ?: "", false)
                }
            })

    }



}
