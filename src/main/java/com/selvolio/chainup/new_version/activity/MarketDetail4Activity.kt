/*
 * Shows one trading pair's live market screen: a 24-hour quote header, a K-line chart with
 * selectable interval and indicators, tabs for depth and deal history, and a drawer for picking
 * another pair. A single WebSocket client carries all live data. onResume opens it, and its onOpen
 * subscribes the 24H ticker and requests K-line history for coinMapBean and curTime. Binary frames
 * are GZIP-decompressed, answered if they are pings, and otherwise routed by handleData to
 * render24H or to background tasks. Changing the pair through liveData4CoinMapBean, or the
 * interval through the scale grid, re-sends subscriptions on the open socket instead of
 * reconnecting. coinMapBean and curTime are the shared state every request is built from, so they
 * must change in step with the messages sent.
 */
package com.selvolio.chainup.new_version.activity

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation

import com.meldebex.news.util.JsonUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.new_version.adapter.KLineScaleAdapter
import com.selvolio.chainup.new_version.bean.FlagBean
import com.selvolio.chainup.new_version.fragment.CVCTradeFragment
import com.selvolio.chainup.new_version.fragment.CoinMapIntroFragment
import com.selvolio.chainup.new_version.fragment.DealtRecordFragment
import com.selvolio.chainup.new_version.fragment.DepthFragment
import com.selvolio.chainup.new_version.fragment.SearchCoinFragment
import com.selvolio.chainup.new_version.fragment.SearchLikesFragment
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import com.selvolio.chainup.new_version.kline.data.KLineChartAdapter
import com.selvolio.chainup.new_version.kline.view.MainKlineViewStatus
import com.selvolio.chainup.new_version.kline.view.vice.ViceViewStatus
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.DecimalUtil
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.new_version.utils.KLineUtil
import com.selvolio.chainup.new_version.view.CustomCheckBoxView
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.WsLinkUtils
import com.selvolio.chainup.wedegit.depth.CUDepthChartView
import kotlinx.android.synthetic.main.activity_market_detail4.*

import java.net.URI
import java.nio.ByteBuffer

import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.anko.doAsync
import org.json.JSONObject

/**
 * des:新版k线详情
 */
class MarketDetail4Activity : NewBaseActivity() {
    /**
     * Chart data adapter, created on first access; onCreate hands it to v_kline before the chart
     * starts its loading state.
     */
    internal val adapter: KLineChartAdapter by lazy {
        KLineChartAdapter()
    }
    /**
     * Toggle flag shared by the scale label, the indicator label and dispatchTouchEvent; true
     * means the next label click hides its panel.
     */
    var isShow: Boolean = false
    /**
     * Which panel showedView is: 1 for the interval grid, 2 for the indicator panel, the same
     * values as KLINE_SCALE and KLINE_INDEX; dispatchTouchEvent uses it to reset the label that
     * opened the panel.
     */
    var klineState: Int = 0
    /**
     * Panel opened last; a press outside its visible bounds hides it.
     */
    var showedView: View? = null
    /**
     * Replaced on each initSocket call and unset until then, which is why every use first checks
     * isInitialized.
     */
    lateinit var socketClient: WebSocketClient
    private var titles: ArrayList<String> = ArrayList()
    private val fragments: ArrayList<Fragment> = ArrayList()
    /**
     * Pair on screen, starting from the manager's current pair; every subscription, header value
     * and depth update is built from its symbol, name and price.
     */
    var coinMapBean: CoinMapBean = PublicInfoManager.getInstance().currentCoinMap
    var klineData: ArrayList<KLineBean> = ArrayList()
    /**
     * Interval string of the stored K-line choice; the map's first value is the interval and its
     * first key the index, with index 0 meaning line mode.
     */
    internal var curTime = KLineUtil.getCurTime4KLine().values.first()
    /**
     * Market tab titles for the drawer, filled by initTab.
     */
    private var titles4CoinMap: MutableList<String> = ArrayList()
    private val fragments4CoinMap: ArrayList<Fragment> = ArrayList()


    /**
     * Tabs and the depth pager are built before the chart is wired. The drawer is locked closed so
     * it opens only from tv_coin_map, and the chart shows its loading state until socket data
     * arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_detail4)
        setContext(this)
        initTab()
        initDepthAndDeals()
        ly_drawer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        v_kline?.setAdapter(adapter)
        v_kline?.startAnimation()
        v_kline?.justShowLoading()
        // Posts trade page index 2, trade type 0 and this pair to the main screen's live data,
        // then closes this screen; the sell button does the same with type 1.
        btn_buy?.setOnClickListener {
            NewMainActivity.liveData4Position.postValue(2)
            CVCTradeFragment.liveData4TransType.postValue(0)
            CVCTradeFragment.liveData4CoinMapBean.postValue(coinMapBean)
            finish()
        }

        // Every callback is empty, so typing into et_search changes nothing on this screen.
        et_search?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Opens the landscape chart with a fixed 15min interval, not with curTime.
        tv_landscape?.setOnClickListener {
            HorizonMarketDetailActivity.enter2(getContext(), "15min")
        }

        btn_sell?.setOnClickListener {
            NewMainActivity.liveData4Position.postValue(2)
            CVCTradeFragment.liveData4TransType.postValue(1)
            CVCTradeFragment.liveData4CoinMapBean.postValue(coinMapBean)
            finish()
        }

        ib_back?.setOnClickListener { finish() }
        // Reacts to a pair chosen in the drawer or posted from elsewhere. The old pair's 24H
        // ticker is unsubscribed before the new one is subscribed, and coinMapBean is assigned
        // only after these sends so the unsubscribe still uses the old symbol. A posted null makes
        // it!! throw.
        liveData4CoinMapBean.observe(this, Observer<CoinMapBean> {
            Log.d(TAG, "====Previous:${coinMapBean.symbol},Now:${it?.symbol}=======")
            if (coinMapBean.symbol != it!!.symbol) {
                setDepthSymbol(it!!)
                initHeaderData()

                // With an open socket the switch is done by messages alone; otherwise initSocket
                // rebuilds the client, and its onOpen subscribes with whatever coinMapBean holds
                // when the handshake completes.
                if (::socketClient.isInitialized && socketClient.isOpen) {
                    sendMsg(WsLinkUtils.tickerFor24HLink(coinMapBean.symbol, false))
                    //新连接
                    sendMsg(WsLinkUtils.tickerFor24HLink(it!!.symbol))
                    sendMsg(WsLinkUtils.getKLineHistoryLink(it!!.symbol, curTime).json)
                } else {
                    initSocket()
                }
            }
            coinMapBean = it
            collectCoin()
            tv_coin_map?.text = coinMapBean.name

        })
        tv_coin_map?.setOnClickListener { ly_drawer?.openDrawer(GravityCompat.START) }
        // Shows "line" when the stored interval index is 0, otherwise the interval string.
        tv_scale?.text = if ((KLineUtil.getCurTime4KLine().keys.first() == 0)) "line" else curTime
        // The click toggles isShow, but dispatchTouchEvent runs first on the same tap. With the
        // grid hidden it sets isShow to true, so this flip gives false and the grid opens. With
        // the grid shown it hides the grid and sets isShow to false, so this flip gives true and
        // only the label colours are reset.
        tv_scale?.setOnClickListener {
            isShow = !isShow
            if (isShow) {
                rv_kline_scale?.visibility = View.GONE
                tv_scale?.setLabelBackgroundColor(ColorUtil.getColor(R.color.normal_icon_color))
                tv_scale?.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
            } else {
                rv_kline_scale?.visibility = View.VISIBLE
                showedView = rv_kline_scale
                klineState = 1
                tv_scale?.setLabelBackgroundColor(ColorUtil.getColor(R.color.main_blue))
                tv_scale?.setTextColor(ColorUtil.getColor(R.color.text_color))
            }
        }
        // Same toggle as the interval label, for the indicator panel, recording klineState 2.
        tv_indicator?.setOnClickListener {
            isShow = !isShow
            if (isShow) {
                ly_kline_panel?.visibility = View.GONE
                tv_indicator?.setLabelBackgroundColor(ColorUtil.getColor(R.color.normal_icon_color))
                tv_indicator?.setTextColor(ColorUtil.getColor(R.color.normal_text_color))

            } else {
                ly_kline_panel?.visibility = View.VISIBLE
                showedView = ly_kline_panel
                klineState = 2
                tv_indicator?.setLabelBackgroundColor(ColorUtil.getColor(R.color.main_blue))
                tv_indicator?.setTextColor(ColorUtil.getColor(R.color.text_color))

            }
        }
        initViewColor()
        initKLineScale()
        Log.d(TAG, "======curCoinMapName:${PublicInfoManager.getInstance().currentCoinMap}======")
        // Restores the stored indicator choices onto the panel and wires its buttons.
        action4KLineIndex()
    }

    /**
     * Puts a placeholder in every header value until the new pair's first ticker arrives.
     */
    private fun initHeaderData() {
        tv_close_price?.text = "--"
        tv_converted_close_price?.text = "--"
        tv_rose?.text = "--"
        tv_high_price?.text = "--"
        tv_low_price?.text = "--"
        tv_24h_vol?.text = "--"
    }

    //自选
    private fun collectCoin() {
        // The icon reflects whether the symbol is in the likes list right now; this runs again on
        // resume and on each pair change.
        var iconRes =
            if (LikesManager.isExisted(coinMapBean.symbol)) R.mipmap.quotes_optional_selected else R.mipmap.quotes_optional_default
        ib_collect?.setImageResource(iconRes)
        // The listener reads coinMapBean and LikesManager at click time, so one listener serves
        // whichever pair is current and switches between add and remove.
        ib_collect?.setOnClickListener {
            if (LikesManager.isExisted(coinMapBean.symbol)) {
                LikesManager.removeItem(coinMapBean.symbol)
                DisplayUtil.showSnackBar(
                    window?.decorView?.rootView,
                    getString(R.string.kline_tip_removeCollectionSuccess), false
                )
                ib_collect?.setImageResource(R.mipmap.quotes_optional_default)
            } else {
                LikesManager.addItem(coinMapBean.symbol)
                DisplayUtil.showSnackBar(
                    window?.decorView?.rootView,
                    getString(R.string.kline_tip_addCollectionSuccess)
                )
                ib_collect?.setImageResource(R.mipmap.quotes_optional_selected)

            }
        }

    }


    /**
     * Pushes the pair to DepthFragment with setValue, so it must run on the main thread. The name
     * is split on '/': "ETH/USDT" gives base ETH and quote USDT. A name with no '/' makes index 1
     * throw.
     */
    private fun setDepthSymbol(coinMapBean: CoinMapBean) {
        DepthFragment.liveData.value = FlagBean(
            false,
            coinMapBean.symbol,
            coinMapBean.name.split("/")[0],
            coinMapBean.name.split("/")[1],
            coinMapBean.price,
            coinMapBean.volume
        )
    }

    /**
     * Restores the main and sub-chart indicators saved in KLineUtil onto the panel buttons, then
     * wires each button to redraw the chart and save the new choice. MA and BOLL exclude each
     * other and hiding the main overlay. MACD, KDJ, RSI and WR map to child draw indices 0, 1, 2
     * and 3 and exclude hiding the sub chart. A stored value matching no status leaves the buttons
     * unchanged.
     */
    private fun action4KLineIndex() {
        val mainIndex = KLineUtil.getMainIndex()
        if (mainIndex == MainKlineViewStatus.MA.status) {
            rb_ma?.setLabelEnable(true)
            rb_hide_main?.isChecked = false
        } else if (mainIndex == MainKlineViewStatus.BOLL.status) {
            rb_boll?.setLabelEnable(true)
            rb_hide_main?.isChecked = false
        } else if (mainIndex == MainKlineViewStatus.NONE.status) {
            rb_hide_main?.isChecked = true
        }
        val viceIndex = KLineUtil.getViceIndex()
        if (viceIndex == ViceViewStatus.MACD.status) {
            rb_macd?.setLabelEnable(true)
            rb_hide_vice?.isChecked = false
        } else if (viceIndex == ViceViewStatus.KDJ.status) {
            rb_kdj?.setLabelEnable(true)
            rb_hide_vice?.isChecked = false

        } else if (viceIndex == ViceViewStatus.RSI.status) {
            rb_rsi?.setLabelEnable(true)
            rb_hide_vice?.isChecked = false

        } else if (viceIndex == ViceViewStatus.WR.status) {
            rb_wr?.setLabelEnable(true)
            rb_hide_vice?.isChecked = false

        } else if (viceIndex == ViceViewStatus.NONE.status) {
            rb_hide_vice?.isChecked = true

        }
        // Each handler turns its own label on and the others off by hand. The chart change and the
        // saved preference happen together, so the next visit restores the same view.
        rb_ma.setOnClickListener {
            rb_ma?.setLabelEnable(true)
            rb_boll?.setLabelEnable(false)
            rb_hide_main?.isChecked = false
            v_kline?.changeMainDrawType(MainKlineViewStatus.MA)
            KLineUtil.setMainIndex(MainKlineViewStatus.MA.status)
        }
        rb_boll.setOnClickListener {
            rb_boll?.setLabelEnable(true)
            rb_ma?.setLabelEnable(false)
            rb_hide_main?.isChecked = false
            v_kline?.changeMainDrawType(MainKlineViewStatus.BOLL)
            KLineUtil.setMainIndex(MainKlineViewStatus.BOLL.status)
        }
        rb_hide_main.setOnClickListener {
            rb_hide_main?.isChecked = true
            rb_ma?.isChecked = false
            rb_ma?.setLabelEnable(false)
            rb_boll?.isChecked = false
            rb_boll?.setLabelEnable(false)
            v_kline?.changeMainDrawType(MainKlineViewStatus.NONE)
            KLineUtil.setMainIndex(MainKlineViewStatus.NONE.status)
        }
        rb_macd?.setOnClickListener {
            rb_macd?.isChecked = true
            rb_macd?.setLabelEnable(true)
            rb_kdj?.isChecked = false
            rb_kdj?.setLabelEnable(false)
            rb_wr?.isChecked = false
            rb_wr?.setLabelEnable(false)
            rb_rsi?.isChecked = false
            rb_rsi?.setLabelEnable(false)
            rb_hide_vice?.isChecked = false
            v_kline?.setChildDraw(0)
            KLineUtil.setViceIndex(ViceViewStatus.MACD.status)
        }
        rb_kdj?.setOnClickListener {
            rb_macd?.isChecked = false
            rb_macd?.setLabelEnable(false)
            rb_kdj?.isChecked = true
            rb_kdj?.setLabelEnable(true)
            rb_wr?.isChecked = false
            rb_wr?.setLabelEnable(false)
            rb_rsi?.isChecked = false
            rb_rsi?.setLabelEnable(false)
            rb_hide_vice?.isChecked = false
            v_kline?.setChildDraw(1)
            KLineUtil.setViceIndex(ViceViewStatus.KDJ.status)
        }
        rb_wr?.setOnClickListener {
            rb_macd?.isChecked = false
            rb_macd?.setLabelEnable(false)
            rb_kdj?.isChecked = false
            rb_kdj?.setLabelEnable(false)
            rb_wr?.isChecked = true
            rb_wr?.setLabelEnable(true)
            rb_rsi?.isChecked = false
            rb_rsi?.setLabelEnable(false)
            rb_hide_vice?.isChecked = false
            v_kline?.setChildDraw(3)
            KLineUtil.setViceIndex(ViceViewStatus.WR.status)
        }
        rb_rsi.setOnClickListener {
            rb_macd?.isChecked = false
            rb_macd?.setLabelEnable(false)
            rb_kdj?.isChecked = false
            rb_kdj?.setLabelEnable(false)
            rb_wr?.isChecked = false
            rb_wr?.setLabelEnable(false)
            rb_rsi?.isChecked = true
            rb_rsi?.setLabelEnable(true)
            rb_hide_vice?.isChecked = false
            v_kline?.setChildDraw(2)
            KLineUtil.setViceIndex(ViceViewStatus.RSI.status)
        }
        // Hides the sub chart and saves NONE, so the next visit restores it hidden.
        rb_hide_vice?.setOnClickListener {
            rb_macd?.isChecked = false
            rb_macd?.setLabelEnable(false)
            rb_kdj?.isChecked = false
            rb_kdj?.setLabelEnable(false)
            rb_wr?.isChecked = false
            rb_wr?.setLabelEnable(false)
            rb_rsi?.isChecked = false
            rb_rsi?.setLabelEnable(false)
            rb_hide_vice?.isChecked = true
            v_kline?.hideChildDraw()
            KLineUtil.setViceIndex(ViceViewStatus.NONE.status)
        }
    }

    /**
     * Runs on first show and on every return. It reasserts the depth pair, builds a fresh socket
     * (which closes any earlier one) and refreshes the like icon in case the likes list changed
     * elsewhere.
     */
    override fun onResume() {
        super.onResume()
        setDepthSymbol(coinMapBean)
        initSocket()
        collectCoin()

    }

    /**
     * Closes the previous client before creating the next, so only the newest stays subscribed; a
     * previous client still handshaking is caught by the onOpen check.
     */
    private fun initSocket() {
        if (::socketClient.isInitialized) {
            socketClient.close()
        }
        socketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {
            // Text frames are ignored; server data arrives through the binary overload below.
            override fun onMessage(message: String?) {

            }

            override fun onOpen(handshakedata: ServerHandshake?) {
                // close() does nothing while a client is still connecting, so a connection that
                // opens after it was replaced, or after the screen was destroyed, is closed here.
                if (socketClient !== this || isDestroyed) {
                    close()
                    return
                }
                try {
                    // Subscribes the 24H ticker for coinMapBean and requests K-line history for
                    // curTime. The exception is caught because the connection can drop between
                    // open and send.
                    sendMsg(WsLinkUtils.tickerFor24HLink(coinMapBean.symbol))
                    sendMsg(WsLinkUtils.getKLineHistoryLink(coinMapBean.symbol, curTime).json)
                } catch (e: WebsocketNotConnectedException) {
                    e.printStackTrace()
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {

            }

            override fun onError(ex: Exception?) {

            }

            // Decompresses the frame and treats any payload containing "ping" as a heartbeat. It
            // is echoed back with every "ping" replaced by "pong", so {"ping":123} goes out as
            // {"pong":123}. Everything else goes to handleData on this socket thread.
            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                var jsonObjStr: String? = null
                if (bytes == null) {
                    return
                }
                jsonObjStr = GZIPUtils.uncompressToString(bytes.array())
                if (jsonObjStr.isNullOrBlank()) {
                    return
                }
                if (jsonObjStr.contains("ping")) {
                    jsonObjStr = jsonObjStr.replace("ping", "pong")
                    sendMsg(jsonObjStr)
                } else {
                    handleData(jsonObjStr)
                }
            }
        }
        socketClient.connect()
    }

    /**
     * Gives the buy button and the up-trend views the main colour and the sell button the opposite
     * one; render24H recolours price and rose by trend later.
     */
    private fun initViewColor() {
        btn_buy?.setBackgroundColor(ColorUtil.getMainColorType())
        btn_sell?.setBackgroundColor(ColorUtil.getMainColorType(false))
        tv_close_price?.setTextColor(ColorUtil.getMainColorType())
        tv_rose?.setTextColor(ColorUtil.getMainColorType())
    }

    /**
     * Builds the depth and deal-history tabs. A coin introduction tab is added only when symbol
     * profiles are enabled and the base coin, the part of the name before '/', has one; the intro
     * fragment is created either way. Swiping is disabled so pages change only through the tab
     * strip, and each selection resizes the pager to the chosen page.
     */
    private fun initDepthAndDeals() {
        titles.add(getContext().getString(R.string.kline_action_depth))
        titles.add(getContext().getString(R.string.kline_action_dealHistory))
        val fragmentDepth = DepthFragment.newInstance(vp_depth_dealt)
        val fragmentDealtRecord = DealtRecordFragment.newInstance(vp_depth_dealt)
        val fragmentCoinIntro =
            CoinMapIntroFragment.newInstance(vp_depth_dealt, coinMapBean.name.split("/")[0])

        fragments.add(fragmentDepth)
        fragments.add(fragmentDealtRecord)
        if (PublicInfoManager.isSymbolProfile() && PublicInfoManager.getInstance().hasItroCoins.contains(
                coinMapBean.name.split("/")[0]
            )
        ) {
            titles.add(getContext().getString(R.string.market_text_coinInfo))
            fragments.add(fragmentCoinIntro)
        }

        val tabAdapter = MarketPageAdapter(
            supportFragmentManager,
            titles = titles,
            fragments = fragments
        )

        vp_depth_dealt?.adapter = tabAdapter
        tabAdapter.notifyDataSetChanged()
        vp_depth_dealt?.isScrollable = false
        // Returns early when the pager is missing, which also skips adding the page listener.
        stl_depth_dealt?.setViewPager(vp_depth_dealt ?: return)
        vp_depth_dealt?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                vp_depth_dealt?.resetHeight(position)
            }

        })

    }

    /**
     * Fills a four-column grid with the configured intervals and puts the chart in line mode when
     * the stored index is 0. Tapping a new entry clears every item's checked look, checks the
     * tapped one, saves the index and switches the subscription. Tapping the current entry redraws
     * only that item and saves again; switchKLineScale then sends nothing if curTime already
     * matches.
     */
    private fun initKLineScale() {
        rv_kline_scale?.setLayoutFrozen(true)
        rv_kline_scale?.setHasFixedSize(true)
        val klineScale = PublicInfoManager.getKlineScale()
        val manager = GridLayoutManager(getContext(), 4)
        manager.isAutoMeasureEnabled = false
        rv_kline_scale?.layoutManager = manager
        val adapter = KLineScaleAdapter(klineScale)
        rv_kline_scale?.adapter = adapter
        rv_kline_scale?.let { rv ->
            adapter.bindToRecyclerView(rv)
            v_kline?.setMainDrawLine(KLineUtil.getCurTime4Index() == 0)
            adapter.setOnItemClickListener { adapter, view, position ->
                v_kline?.setMainDrawLine(position == 0)
                if (position != KLineUtil.getCurTime4Index()) {
                    for (index in klineScale.indices) {
                        val checkBox =
                            adapter?.getViewByPosition(
                                index,
                                com.chainup.exchange.kk.R.id.cbtn_view
                            ) as CustomCheckBoxView
                        checkBox.setCenterColor(ColorUtil.getColor(R.color.normal_text_color))
                        checkBox.setCenterSize(12f)
                        checkBox.setIsNeedDraw(false)
                        checkBox.setChecked(false)
                    }
                    val curView =
                        adapter?.getViewByPosition(position, com.chainup.exchange.kk.R.id.cbtn_view) as CustomCheckBoxView
                    curView.setChecked(true)
                    curView.setIsNeedDraw(true)
                    curView.setCenterSize(12f)
                    curView.setCenterColor(ColorUtil.getColor(R.color.text_color))
                    KLineUtil.setCurTime4KLine(position)
                    switchKLineScale(klineScale[position])
                    // Index 0 is line mode, so the label reads "line" instead of the interval.
                    tv_scale?.text = if (position == 0) "line" else curTime
                } else {
                    //近选时已选择下 不需要再重复全部绘制
                    val curView =
                        adapter?.getViewByPosition(position, com.chainup.exchange.kk.R.id.cbtn_view) as CustomCheckBoxView
                    curView.setChecked(true)
                    curView.setIsNeedDraw(true)
                    curView.setCenterSize(12f)
                    curView.setCenterColor(ColorUtil.getColor(R.color.text_color))
                    KLineUtil.setCurTime4KLine(position)
                    switchKLineScale(klineScale[position])
                }
            }
        }
    }

    /**
     * Moves the live subscription to a new interval. It unsubscribes the latest-candle channel for
     * the old curTime, updates curTime, then requests history and subscribes for the new one. The
     * order matters: the unsubscribe must be built from the old interval, and handleData matches
     * frames against curTime. Choosing the current interval sends nothing.
     */
    private fun switchKLineScale(kLineScale: String) {
        if (curTime != kLineScale) {
            sendMsg(WsLinkUtils.getKlineNewLink(coinMapBean.symbol, curTime, false).json)
            curTime = kLineScale
            sendMsg(WsLinkUtils.getKLineHistoryLink(coinMapBean.symbol, curTime).json)
            sendMsg(WsLinkUtils.getKlineNewLink(coinMapBean.symbol, curTime).json)
        }
    }

    //socket回调数据处理
    fun handleData(data: String) {
        // Called on the socket thread. A frame with a tick is routed by channel: the current
        // pair's 24H ticker goes to render24H, and the latest candle for curTime goes to
        // HandleDataLambda on an anko background task. A tick frame for another pair or interval
        // matches neither channel and is dropped. Frames carrying data are K-line history. Parse
        // errors are only printed.
        try {
            val json = JSONObject(data)
            if (!json.isNull("tick")) {
                if (json.getString("channel") == WsLinkUtils.tickerFor24HLink(
                        coinMapBean.symbol,
                        true,
                        true
                    )
                ) {
                    Log.d(TAG, "====24H行情:$json")
                    render24H(JsonUtils.convert2Quote(json.toString()).tick)
                }
                if (json.getString("channel") == WsLinkUtils.getKlineNewLink(
                        coinMapBean.symbol,
                        curTime
                    ).channel
                ) {
                    Log.d(TAG, "=======最新K线：========$json")
                    doAsync(task = HandleDataLambda(this, kotlin.jvm.internal.Ref.ObjectRef<Any?>().apply { element = json }))
                }
            }
            if (!json.isNull("data")) {
                Log.d(TAG, "====历史K线：$json")
                handlerKLineHistory(data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //根据socket推送的数据展示24H行情
    private fun render24H(tick: QuotesData.Tick) {
        // Posts the close price and the pair's price precision to the depth chart, then updates
        // the header on the main thread, since this runs on the socket thread. The sign of rose
        // picks the colour: a rose of -0.012 uses getMainColorType(false). The converted price
        // uses the quote coin, USDT for BTC/USDT, and is skipped when the name has no '/'.
        CUDepthChartView.liveData4closePrice.postValue(arrayListOf(tick.close, coinMapBean.price.toString()))
        runOnUiThread {
            if (tick.rose >= 0.0) {
                tv_close_price?.setTextColor(
                    ColorUtil.getMainColorType()
                )
            } else {
                tv_close_price?.setTextColor(
                    ColorUtil.getMainColorType(
                        false
                    )
                )
            }
            tv_close_price?.text = DecimalUtil.cutValueByPrecision(tick.close, coinMapBean.price)
            if (!TextUtils.isEmpty(coinMapBean.name) && coinMapBean.name.contains("/")) {
                val coins = coinMapBean.name.split("/")
                tv_converted_close_price?.text = RateManager.getCNYByCoinName(coins[1], tick.close)

            }
            val tickRose = tick.rose.toString()
            RateManager.getRoseText(tv_rose, tickRose)
            tv_rose?.setTextColor(ColorUtil.getMainColorType(RateManager.getRoseTrend(tickRose) >= 0))
            tv_high_price?.text = DecimalUtil.cutValueByPrecision(tick.high, coinMapBean.price)
            tv_low_price?.text = DecimalUtil.cutValueByPrecision(tick.low, coinMapBean.price)
            tv_24h_vol?.text = BigDecimalUtils.showDepthVolume(tick.vol)
        }
    }

    /**
     * History is parsed and applied off the socket thread.
     */
    private fun handlerKLineHistory(data: String) {
        doAsync(task = HandlerKLineHistoryLambda(this, data))
    }

    /**
     * Drops the message when the socket is not open. When no client exists yet it starts one
     * instead, and that client's onOpen sends the standard subscriptions rather than this message.
     */
    fun sendMsg(msg: String) {
        if (::socketClient.isInitialized) {
            Log.d(TAG, "=====sendMsg===${socketClient.isOpen}")
            if (socketClient.isOpen) {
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

    /**
     * Runs before any click handler. A press outside the open panel's on-screen bounds fades the
     * panel out over 100 ms, hides it and resets the label that opened it. If no panel is visible,
     * it sets isShow to true so the next label click opens its panel. Presses inside the panel are
     * left alone, and the event is always dispatched normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "========dispatchTouchEvent=======")
            //点击的是当前展开的view,则不拦截事件，
            var frame = Rect()
            showedView?.getGlobalVisibleRect(frame)
            if (!frame.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                if (showedView?.visibility == View.VISIBLE) {
                    val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
                    alphaAnimation.duration = 100
                    isShow = false
                    showedView?.startAnimation(alphaAnimation)
                    showedView?.visibility = View.GONE
                    //点击其他区域时需要重置成默认状态
                    if (klineState == 1) {
                        tv_scale?.setLabelBackgroundColor(ColorUtil.getColor(R.color.normal_icon_color))
                        tv_scale?.setTextColor(ColorUtil.getColor(R.color.normal_text_color))

                    } else {
                        tv_indicator?.setLabelBackgroundColor(ColorUtil.getColor(R.color.normal_icon_color))
                        tv_indicator?.setTextColor(ColorUtil.getColor(R.color.normal_text_color))
                    }
                } else {
                    isShow = true
                }

            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Builds the drawer's market tabs from the sorted market list, inserting the custom zone title
     * first when it is missing. Index 0 gets the likes search page and every other index a coin
     * search page. ViewPager raises an offscreen limit of 0 to its minimum of 1. With an empty
     * likes list the drawer opens on the first market instead of the empty custom zone.
     */
    private fun initTab() {
        this.titles4CoinMap = PublicInfoManager.getSortedMarkets()

        if (!titles4CoinMap.contains(getString(R.string.market_text_customZone))) {
            titles4CoinMap.add(0, getString(R.string.market_text_customZone))
        }
        Log.d(TAG, "==titles====$titles")
        for (index in titles4CoinMap.indices) {
            if (index == 0) {
                fragments4CoinMap.add(
                    SearchLikesFragment.newInstance(
                        titles4CoinMap.get(index),
                        index
                    )
                )
            } else {
                fragments4CoinMap.add(
                    SearchCoinFragment.newInstance(
                        titles4CoinMap.get(index),
                        index
                    )
                )
            }
        }
        val tabAdapter = MarketPageAdapter(
            supportFragmentManager,
            titles = titles4CoinMap,
            fragments = fragments4CoinMap
        )
        vp_market?.adapter = tabAdapter
        vp_market?.currentItem = 0
        vp_market?.offscreenPageLimit = 0
        tl_market?.setViewPager(vp_market ?: return)
        vp_market?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                vp_market?.let { vp ->
                    vp.currentItem = position
                }
                // Stores the selected index in the fragment's arguments so the page can read it;
                // fragments without arguments are skipped.
                val arguments = fragments4CoinMap[position].arguments
                if (arguments != null) {
                    arguments.putInt("cur_index", position)
                }
            }


        })
        if (ArrayList(LikesManager.getItems().values).isEmpty()) {
            vp_market?.currentItem = 1
        }

    }

    /**
     * Closes the socket so no further frames reach the destroyed screen, then calls onStop
     * directly on the depth and deal-history fragments.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::socketClient.isInitialized) {
            socketClient.close()
        }
        fragments[0].onStop()
        fragments[1].onStop()
    }

    /**
     * KLINE_INDEX and KLINE_SCALE carry the same values klineState uses. liveData4CoinMapBean is
     * shared across the process, so a pair posted from any screen reaches this activity's observer
     * while it is started, and the retained value is delivered again to each new observer.
     */
    companion object {
        const val KLINE_INDEX = 2
        const val KLINE_SCALE = 1
        var liveData4CoinMapBean = MutableLiveData<CoinMapBean>()
        fun enter2(context: Context) {
            val intent =
                Intent(context, MarketDetail4Activity::class.java)
            context.startActivity(intent)
        }
    }

}
