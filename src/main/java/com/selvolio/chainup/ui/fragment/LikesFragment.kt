/*
 * Shows the user's favourite trading pairs with live 24-hour tickers or, when there are none, a
 * grid of recommended pairs to add. onResume calls refreshView, which reads LikesManager. With no
 * items it fetches recommendations over HTTP and shows the grid; otherwise it builds Tick rows,
 * opens a WebSocket if needed and subscribes one 24-hour ticker per pair. Socket frames are
 * gzip-decompressed and pings are answered. Ticker updates are parsed off the main thread and
 * applied to matching rows on the UI thread. Three column headers cycle the list through
 * ascending, descending and original order, and a one-minute timer refetches recommendations when
 * the fragment started with no favourites.
 */
package com.selvolio.chainup.ui.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.activity.MarketDetail4Activity
import com.selvolio.chainup.new_version.adapter.NewLikesAdapter
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.ui.activity.CoinMapActivity
import com.selvolio.chainup.ui.adapter.MarketDetailAdapter
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.NewHomePageUtils
import com.selvolio.chainup.util.SizeUtils
import com.selvolio.chainup.util.WsLinkUtils
import com.meldebex.news.util.JsonUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URI
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_likes.*
import kotlinx.android.synthetic.main.layout_market_destail_empty_view.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Use the [LikesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LikesFragment : Fragment(), NewDialogUtils.DialogOnclickListener {
    /**
     * Adapter for the recommendation grid; it is assigned only when the first recommendation
     * response arrives in getTopData.
     */
    lateinit var likesAdapter: NewLikesAdapter
    private var marketName: String = ""
    private var curIndex: Int = 0
    /**
     * Favourites adapter, created in the no-argument initViews and given normalTickList itself, so
     * rows change by editing that list and notifying the adapter.
     */
    lateinit var adapter: MarketDetailAdapter
    /**
     * Favourite rows in their base order, grouped by type; the third click on any header restores
     * this order.
     */
    private var tickList = ArrayList<QuotesData.Tick>()
    /**
     * The list the favourites adapter displays; it is refilled from mainTickList or tickList
     * whenever the sort changes.
     */
    private var normalTickList = ArrayList<QuotesData.Tick>()
    /**
     * Working copy that header clicks sort in place; its order persists between clicks.
     */
    private var mainTickList = ArrayList<QuotesData.Tick>()
    val TAG = LikesFragment::class.java.simpleName
    /**
     * Current favourites from LikesManager; onOpen subscribes these, and handleData takes row
     * names from them.
     */
    private var symbols = ArrayList<CoinMapBean>()
    /**
     * Recommended pairs shown in the grid, derived from top24Tick.
     */
    var selectTopSymbol = arrayListOf<HomepageTradeBean>()
    /**
     * Recommended pairs currently selected; it starts as all of selectTopSymbol, and the add
     * button stores each of these as a favourite.
     */
    var selSymbol = arrayListOf<HomepageTradeBean>()
    /**
     * At most the first six pairs from the recommendation response.
     */
    var top24Tick = arrayListOf<HomepageTradeBean>()
    private lateinit var mSocketClient: WebSocketClient
    /**
     * Sort state for each header: 0 means original order, so the next click sorts ascending; 1
     * means ascending is shown; 2 means descending is shown.
     */
    var nameIndex = 0
    var newPriceIndex = 0
    var limitIndex = 0
    /**
     * The polling subscription, stored in onSubscribe so that onDestroy can dispose it.
     */
    var disposable: Disposable? = null
    /**
     * Stays true until the first recommendation response builds the grid; later responses go to
     * the one-argument refreshAdapter instead.
     */
    var isFristTrue = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            marketName = it.getString(ARG_PARAM1)
            curIndex = it.getInt(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_likes, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Polling of recommended pairs starts only when there are no favourites at this point, and
        // it keeps running until onDestroy.
        if (LikesManager.getItems().values.toList().isEmpty()) {
            refreshDetailsProblem()
        }

        setOnclick()
    }


    /**
     * Wires the name, latest-price and change headers. Each click first resets the other two
     * headers, then advances this header's state: 0 sorts ascending, 1 sorts descending, 2
     * restores the tickList order.
     */
    fun setOnclick() {
        view?.findViewById<TextView>(R.id.tv_name)?.setOnClickListener {
            refreshTransferImageView(0)
            when (nameIndex) {
                0 -> {
                    // Two stable sorts, first by name and then by type, leave rows grouped by type
                    // and ordered by name inside each group.
                    if (mainTickList.size > 1) {
                        mainTickList.sortBy { it.name }
                    }
                    if (mainTickList.size > 1) {
                        mainTickList.sortBy { it.type }
                    }
                    // Marks only the first row of the sorted list as first, then copies the list
                    // into the displayed one.
                    setFristData(mainTickList)
                    normalTickList.clear()
                    normalTickList.addAll(mainTickList)
                    nameIndex = 1
                    view?.findViewById<ImageView>(R.id.iv_name_up)?.setImageResource(R.mipmap.quotes_up_daytime)
                }
                1 -> {
                    if (mainTickList.size > 1) {
                        mainTickList.sortByDescending { it.name }
                    }
                    if (mainTickList.size > 1) {
                        mainTickList.sortBy { it.type }
                    }
                    setFristData(mainTickList)
                    normalTickList.clear()
                    normalTickList.addAll(mainTickList)
                    nameIndex = 2
                    view?.findViewById<ImageView>(R.id.iv_name_up)?.setImageResource(R.mipmap.quotes_under_daytime)
                }
                // The third click drops the sort and shows the base order again; mainTickList
                // keeps its last sorted order.
                2 -> {
                    normalTickList.clear()
                    normalTickList.addAll(tickList)
                    nameIndex = 0
                    view?.findViewById<ImageView>(R.id.iv_name_up)?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                }
            }
            // normalTickList is the adapter's own list, so a full refresh is enough to redraw it.
            adapter.notifyDataSetChanged()
        }

        // Same three-state cycle keyed on close; within each type group, prices run low to high
        // and then high to low.
        view?.findViewById<TextView>(R.id.tv_new_price)?.setOnClickListener {
            refreshTransferImageView(1)
            when (newPriceIndex) {
                0 -> {
                    if (mainTickList.size > 1) {
                        mainTickList.sortBy { it.close }
                    }
                    if (mainTickList.size > 1) {
                        mainTickList.sortBy { it.type }
                    }
                    setFristData(mainTickList)
                    normalTickList.clear()
                    normalTickList.addAll(mainTickList)
                    newPriceIndex = 1
                    view?.findViewById<ImageView>(R.id.iv_new_price)?.setImageResource(R.mipmap.quotes_up_daytime)
                }
                1 -> {
                    if (mainTickList.size > 1) {
                        mainTickList.sortByDescending { it.close }
                    }
                    if (mainTickList.size > 1) {
                        mainTickList.sortBy { it.type }
                    }
                    setFristData(mainTickList)
                    normalTickList.clear()
                    normalTickList.addAll(mainTickList)
                    newPriceIndex = 2
                    view?.findViewById<ImageView>(R.id.iv_new_price)?.setImageResource(R.mipmap.quotes_under_daytime)
                }
                2 -> {
                    normalTickList.clear()
                    normalTickList.addAll(tickList)
                    newPriceIndex = 0
                    view?.findViewById<ImageView>(R.id.iv_new_price)?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                }
            }
            adapter.notifyDataSetChanged()
        }

        // Same cycle keyed on rose, the change value.
        view?.findViewById<TextView>(R.id.tv_limit)?.setOnClickListener {
            refreshTransferImageView(2)
            when (limitIndex) {
                0 -> {
                    if (mainTickList.size > 1) {
                        mainTickList.sortBy { it.rose }
                    }
                    if (mainTickList.size > 1) {
                        mainTickList.sortBy { it.type }
                    }
                    setFristData(mainTickList)
                    normalTickList.clear()
                    normalTickList.addAll(mainTickList)
                    limitIndex = 1
                    view?.findViewById<ImageView>(R.id.iv_new_limit)?.setImageResource(R.mipmap.quotes_up_daytime)
                }
                1 -> {
                    if (mainTickList.size > 1) {
                        mainTickList.sortByDescending { it.rose }
                    }
                    if (mainTickList.size > 1) {
                        mainTickList.sortBy { it.type }
                    }
                    setFristData(mainTickList)
                    normalTickList.clear()
                    normalTickList.addAll(mainTickList)
                    limitIndex = 2
                    view?.findViewById<ImageView>(R.id.iv_new_limit)?.setImageResource(R.mipmap.quotes_under_daytime)
                }
                2 -> {
                    normalTickList.clear()
                    normalTickList.addAll(tickList)
                    limitIndex = 0
                    view?.findViewById<ImageView>(R.id.iv_new_limit)?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                }
            }
            adapter.notifyDataSetChanged()

        }

    }

    /**
     * 刷新排序图标
     */
    fun refreshTransferImageView(status: Int) {
        // Resets the icons and states of the two headers other than status (0 name, 1 price, 2
        // change), so switching to another header always starts at ascending.
        when (status) {
            0 -> { //0：交易对
                view?.findViewById<ImageView>(R.id.iv_new_price)?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                view?.findViewById<ImageView>(R.id.iv_new_limit)?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                newPriceIndex = 0
                limitIndex = 0
            }
            1 -> { //1.最新价
                view?.findViewById<ImageView>(R.id.iv_name_up)?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                view?.findViewById<ImageView>(R.id.iv_new_limit)?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                nameIndex = 0
                limitIndex = 0
            }
            2 -> { //2.涨跌幅
                view?.findViewById<ImageView>(R.id.iv_name_up)?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                view?.findViewById<ImageView>(R.id.iv_new_price)?.setImageResource(R.mipmap.quotes_upanddown_default_daytime)
                nameIndex = 0
                newPriceIndex = 0
            }
        }

    }

    /**
     * Clears the first flag on every tick and sets it on index 0 only; an empty list is left
     * untouched.
     */
    fun setFristData(beans: ArrayList<QuotesData.Tick>) {
        if (beans.isEmpty()) {
            return
        }

        for (i in beans) {
            i.first = false
        }
        beans[0].first = true
    }


    /**
     * Runs each time the fragment resumes, so favourites changed on other screens are picked up.
     */
    override fun onResume() {
        super.onResume()
        refreshView()
    }

    /**
     * Chooses between the two screens by whether LikesManager holds any favourites.
     */
    fun refreshView() {
        symbols.clear()
        symbols.addAll(LikesManager.getItems().values.toList())
        // No favourites: fetch recommendations and show the grid and its add button in place of
        // the list and headers.
        if (symbols.isEmpty()) {
            getTopData()
            view?.findViewById<CommonlyUsedButton>(R.id.cubtn_view)?.setVisibility(View.VISIBLE)
            view?.findViewById<RecyclerView>(R.id.rv_market_top)?.setVisibility(View.VISIBLE)
            view?.findViewById<RecyclerView>(R.id.rv_market_detail)?.setVisibility(View.GONE)
            view?.findViewById<RelativeLayout>(R.id.ll_item_titles)?.setVisibility(View.GONE)
        } else {
            // A new client is built only when none exists yet or the existing one is not open.
            if (::mSocketClient.isInitialized) {
                if (!mSocketClient.isOpen) {
                    initSocket()
                }
            } else {
                initSocket()
            }

            initViews()
            view?.findViewById<RecyclerView>(R.id.rv_market_top)?.setVisibility(View.GONE)
            view?.findViewById<RecyclerView>(R.id.rv_market_detail)?.setVisibility(View.VISIBLE)
            view?.findViewById<CommonlyUsedButton>(R.id.cubtn_view)?.setVisibility(View.GONE)
            view?.findViewById<RelativeLayout>(R.id.ll_item_titles)?.setVisibility(View.VISIBLE)
            // connect() returns before the handshake completes, so this call sends nothing until
            // the socket is open; onOpen covers the first subscription.
            if (::mSocketClient.isInitialized) {
                subMessage(ArrayList(LikesManager.getItems().values))
            }
        }

    }

    /**
     * Rebuilds the three tick lists from the current favourites and attaches a fresh adapter that
     * holds normalTickList.
     */
    private fun initViews() {
        tickList.clear()
        mainTickList.clear()
        normalTickList.clear()
        symbols = ArrayList(LikesManager.getItems().values.toList())
        symbols.forEach {
            // Each favourite becomes a row carrying its symbol, name, new-coin flag, price and
            // volume; no row is marked first here.
            val tick = QuotesData.Tick(
                symbol = it.symbol,
                name = it.name,
                newCoinFlag = it.newcoinFlag,
                first = false,
                price = it.price,
                vol = it.volume
            )
            // A tick equal to one already listed is skipped.
            if (!tickList.contains(tick)) {
                tickList.add(
                    tick
                )
            }

        }

        // The base order groups rows by type, and all three lists start from it.
        if (tickList.size > 1) {
            tickList.sortBy { it.type }
        }
        mainTickList.addAll(tickList)
        normalTickList.addAll(tickList)
        // The adapter keeps this list instance, so the sort handlers and the long-press removal
        // change what is shown by editing normalTickList.
        adapter = MarketDetailAdapter(normalTickList)
        rv_market_detail?.layoutManager = LinearLayoutManager(context)
        (rv_market_detail.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rv_market_detail?.adapter = adapter
        adapter.bindToRecyclerView(rv_market_detail)
        rv_market_detail?.setHasFixedSize(true)
        // Shown when the list is empty; its add link opens CoinMapActivity.
        adapter.setEmptyView(R.layout.layout_market_destail_empty_view)
        adapter.emptyView.tv_add_like.setOnClickListener {
            CoinMapActivity.enter2(context!!, "add_coin_map")
        }
        Log.d(TAG, "自选===：" + adapter.data.size)
        // A row without a name is only removed from the adapter. Otherwise the row's coin map bean
        // is posted to MarketDetail4Activity's live data before the activity starts, so the detail
        // screen can read it.
        adapter.setOnItemClickListener { adapter, view, position ->
            val tick = adapter.data[position] as QuotesData.Tick
            Log.d(TAG, "========点击：========" + tick.toString())
            if (TextUtils.isEmpty(tick.name)) {
                adapter.remove(position)
            } else {
                MarketDetail4Activity.liveData4CoinMapBean.postValue(
                    DataManager.getCoinMapBySymbol(tick.symbol)
                )
                MarketDetail4Activity.enter2(context!!)
            }


        }
        // A long press asks for confirmation, then removes the pair from LikesManager and from the
        // displayed list; returning true reports the long press as handled.
        adapter.setOnItemLongClickListener { adapter, view, position ->
            NewDialogUtils.showNormalDialog(
                context!!,
                getString(R.string.new_confrim_likes),
                object : NewDialogUtils.DialogBottomListener {
                    override fun sendConfirm() {
                        // The position indexes normalTickList, the same list the adapter shows, so
                        // it names the pressed row.
                        LikesManager.removeItem(normalTickList[position].symbol)
                        normalTickList.removeAt(position)
                        refreshAdapter()
                        DisplayUtil.showSnackBar(
                            activity?.window?.decorView,
                            getString(R.string.kline_tip_removeCollectionSuccess),
                            true
                        )
                    }


                })
            true
        }


    }


    /*数据刷新*/
    fun refreshAdapter() {
        // With rows left, the list is just redrawn; once the last favourite is removed, the screen
        // falls back to the recommendation grid.
        if (normalTickList.size > 0) {
            adapter.notifyDataSetChanged()
        } else {
            getTopData()
            view?.findViewById<CommonlyUsedButton>(R.id.cubtn_view)?.setVisibility(View.VISIBLE)
            view?.findViewById<RecyclerView>(R.id.rv_market_top)?.setVisibility(View.VISIBLE)
            view?.findViewById<RecyclerView>(R.id.rv_market_detail)?.setVisibility(View.GONE)
            view?.findViewById<RelativeLayout>(R.id.ll_item_titles)?.setVisibility(View.GONE)
        }
    }

    /**
     * Builds the recommendation grid from the first response, keeps at most six pairs, preselects
     * all of them and wires the add button. For example, 10 pairs give six cells and 4 pairs give
     * four.
     */
    private fun initViews(tickList: java.util.ArrayList<HomepageTradeBean>) {
        view?.findViewById<CommonlyUsedButton>(R.id.cubtn_view)?.isEnable(true)
        // An empty response hides the add button.
        if (tickList.isEmpty()) {
            view?.findViewById<CommonlyUsedButton>(R.id.cubtn_view)?.setVisibility(View.GONE)
        } else {
            view?.findViewById<CommonlyUsedButton>(R.id.cubtn_view)?.setVisibility(View.VISIBLE)
        }
        top24Tick.clear()
        // When more than six pairs arrive, indices 0..5 take the first six.
        if (tickList.size > 6) {
            for (i in 0..5) {
                top24Tick.add(tickList[i])
            }
        } else {
            top24Tick.addAll(tickList)
        }
        selectTopSymbol = NewHomePageUtils.getSymbols(top24Tick)
        selSymbol.clear()
        // Every recommended pair starts selected.
        selSymbol.addAll(selectTopSymbol)
        likesAdapter = NewLikesAdapter(selectTopSymbol)
        rv_market_top?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // This three-column grid replaces the linear manager set on the line above, so six pairs
        // show as two rows of three.
        rv_market_top?.layoutManager = GridLayoutManager(context, 3)
        // The spacing decoration is added once, because only the first response reaches this
        // method.
        rv_market_top?.addItemDecoration(ItemDecoration())
        (rv_market_top?.itemAnimator as DefaultItemAnimator?)?.supportsChangeAnimations = false
        rv_market_top?.adapter = likesAdapter
        // If the view is already gone, the method returns here before the empty view and listeners
        // are set.
        likesAdapter.bindToRecyclerView(rv_market_top ?: return)
        rv_market_top?.setHasFixedSize(true)
        likesAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        Log.d(TAG, "自选===：" + likesAdapter.data.size)
        // A child click toggles that pair in selSymbol; the add button stays enabled only while at
        // least one pair is selected.
        likesAdapter.setOnItemChildClickListener { adapter, _, position ->
            if (selSymbol.contains(selectTopSymbol[position])) {
                selSymbol.remove(selectTopSymbol[position])
            } else {
                selSymbol.add(selectTopSymbol[position])
            }
            if (selSymbol.size > 0) {
                view?.findViewById<CommonlyUsedButton>(R.id.cubtn_view)?.isEnable(true)
            } else
                view?.findViewById<CommonlyUsedButton>(R.id.cubtn_view)?.isEnable(false)
        }
        // Adds every selected pair to LikesManager; refreshView then finds favourites and switches
        // to the live list.
        view?.findViewById<CommonlyUsedButton>(R.id.cubtn_view)?.setListener(object : CommonlyUsedButton.OnBottonListener {
            override fun bottonOnClick() {

                selSymbol.forEach {
                    LikesManager.addItem(it.symbol)
                }
                refreshView()

                DisplayUtil.showSnackBar(
                    activity?.window?.decorView,
                    getString(R.string.kline_tip_addCollectionSuccess),
                    true
                )

            }

        })

    }


    /**
     * Receives String events posted to EventBus on the main thread and only logs them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        Log.d(TAG, "=======onMessageEvent=====")
    }

    /**
     * Required by NewDialogUtils.DialogOnclickListener and takes no action here.
     */
    override fun clickItem(data: ArrayList<String>, item: Int) {

    }


    /**
     * Fetches recommended pairs on the IO scheduler and delivers them on the main thread; it is
     * called from refreshView, refreshAdapter and the polling timer.
     */
    fun getTopData() {
        HttpClient.instance.getHeaderSymbol4NewHome()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<HomepageTradeBean>>() {
                override fun onHandleSuccess(t: ArrayList<HomepageTradeBean>?) {
                    t?.let {
                        // Only the first response builds the grid; later ones, such as each
                        // polling tick, go to refreshAdapter(list) instead of rebuilding it.
                        if(isFristTrue){
                            initViews(it)
                            isFristTrue = false
                        }else {
                            refreshAdapter(it)
                        }

                    }
                }

                // After the base error handling, the server message is shown in a snackbar.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                }
            })
    }

    fun refreshAdapter(tickList: java.util.ArrayList<HomepageTradeBean>) {

    }


    /**
     * Creates a fresh client for ApiConstants.SOCKET_ADDRESS and starts connecting; its callbacks
     * run on the client's own thread, not on the UI thread.
     */
    private fun initSocket() {
        Log.d("======","==initSocket===")
        mSocketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                Log.i(TAG, "onOpen")
                // Subscribes the symbols field as it stands at the moment the connection opens.
                subMessage(symbols)
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i(TAG, "onClose" + reason)

            }

            // Frames arrive gzip-compressed. Decompressed text containing ping is answered with
            // the same text, ping replaced by pong, as a heartbeat; other text goes to handleData,
            // and null or blank results are dropped.
            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                bytes?.let {
                    val data = GZIPUtils.uncompressToString(bytes.array())
                    if (!data.isNullOrBlank()) {
                        if (data.contains("ping")) {
                            val pong = data.replace("ping", "pong")
                            Log.d(TAG, "=====lllllllllllll=======" + pong)
                            mSocketClient.send(pong)
                        } else {
                            handleData(data)

                        }
                    }
                }

            }

            // Text frames are only logged; ticker data is handled in the binary callback above.
            override fun onMessage(message: String?) {

                Log.i(TAG, "onMessage")
            }

            override fun onError(ex: Exception?) {
                Log.i(TAG, "onError" + ex?.let {
                    it.printStackTrace()

                })

            }
        }
        // connect() returns at once; the handshake finishes in the background and then onOpen
        // runs.
        mSocketClient.connect()

    }

    /**
     * Sends one 24-hour ticker subscription per symbol, only when the client exists and is open;
     * otherwise it returns without sending and relies on onOpen. A send that throws
     * WebsocketNotConnectedException is printed, and the loop moves on to the next symbol.
     */
    fun subMessage(symbols: ArrayList<CoinMapBean>?) {
        if (symbols == null || symbols.isEmpty()) {
            return
        }
        if (::mSocketClient.isInitialized) {
            if (mSocketClient.isOpen) {
                if (symbols.isNotEmpty()) {
                    symbols.forEach {
                        try {
                            mSocketClient.send(
                                WsLinkUtils.tickerFor24HLink(
                                    it.symbol
                                ))
                        } catch (e: WebsocketNotConnectedException) {
                            e.printStackTrace()
                        }
                    }

                }
            }
        }


    }

    /**
     * Applies one ticker message to the displayed rows, and only JSON with a non-null tick field
     * is used. The try covers parsing of the outer object, while the doAsync block runs later,
     * outside it.
     */
    fun handleData(data: String) {
        try {
            val json = JSONObject(data)
            Log.d(TAG, "====json:=" + json)
            if (!json.isNull("tick")) {
                // Parsing runs off the main thread; list updates and notifyItemChanged are
                // posted back to the UI thread.
                doAsync {
                    val quote: QuotesData = JsonUtils.convert2Quote(json.toString())
                    // The symbol is the second underscore-separated part of the channel; for
                    // example, x_y_z gives y.
                    val symbol = quote.channel.split("_")[1]
                    quote.tick.symbol = symbol
                    uiThread {
                    // Back on the UI thread, the tick's name is taken from the favourite with the
                    // same symbol.
                    for (model in symbols) {
                        if (symbol == model.symbol) {
                            quote.tick.name = model.name
                        }
                    }

                    // Rows with the same symbol that are not already equal to the incoming tick
                    // are updated in place and redrawn; the row index is looked up by equality
                    // with the incoming tick after the update.
                    for (tick in normalTickList) {
                        if (tick.symbol == quote.tick.symbol && tick != quote.tick) {
                            tick.updateTick(quote.tick)


                                adapter.notifyItemChanged(normalTickList.indexOf(quote.tick))
                        }
                    }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Stops the polling timer and releases the EventBus registration and the socket client.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The socket is closed only if it was ever created, and the polling subscription is
        // disposed only if it exists and is still live.
        if (::mSocketClient.isInitialized) {
            mSocketClient.close()
        }

        disposable?.let{
            if(!it.isDisposed){
                it.dispose()
            }
        }
    }


    /**
     * 轮询请求获取交易对
     */
    fun refreshDetailsProblem()
    {
        // Emits once a minute, the first time one minute after subscribing, and each emission
        // calls getTopData on the main thread.
        Observable.interval(1,TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onNext(aLong: Long) {
                        Log.d("====onNext=====","=====count:==="+"along:"+aLong)
                        getTopData()
                    }

                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                        Log.d("=========","====onSubscribe====")
                        disposable = d
                    }
                    override fun onError(e: Throwable) {
                        Log.d("========","===onError")
                    }
                    override fun onComplete() {
                        Log.d("========","===onComplete")
                    }
                })
    }

    /**
     * Spacing for the recommendation grid: each cell gets half the space on the left and right and
     * the full space below, so neighbouring cells end up a full space apart. With a space of 21
     * px, left and right are 10 px each by integer division, and bottom is 21 px.
     */
    class ItemDecoration : RecyclerView.ItemDecoration() {
        var context: Context? = null
        /**
         * Seven dp converted to pixels once, when the decoration is created.
         */
        var space = SizeUtils.dp2px(7F)
        fun ItemDecoration(context: Context) {
            this.context = context

        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = space / 2
            outRect.right = space / 2
            outRect.bottom = space
        }

    }

    /**
     * Argument keys, read back in onCreate.
     */
    companion object {
        private const val ARG_PARAM1 = "market_name"
        private const val ARG_PARAM2 = "cur_index"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment LikesFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: Int) =
            LikesFragment().apply {
                // Stores both values in the arguments bundle, which onCreate reads into marketName
                // and curIndex.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putInt(ARG_PARAM2, param2)
                }
            }
    }
}
