/*
 * Runs the contract trade screen from three sources: the contract socket, HttpClient requests and
 * ContractFragment's LiveData. Each resume picks a contract if none is set, opens a new socket
 * whose onOpen subscribes the current symbol's ticker and depth, and loads order info, positions
 * and, for a logged-in user, the balance. Pause closes the socket. Incoming frames are
 * gzip-decompressed, pings are answered, and the rest go to ContractTradeDataTask off the main
 * thread. Buy and sell first send the form to the server's order check with isShowDialog set, and
 * orderDialog confirms before placing the order. Position rows reload the list after a successful
 * change.
 */
package com.selvolio.chainup.new_version.fragment

import android.arch.lifecycle.Observer
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.activity.ContractMarketDetailActivity
import com.selvolio.chainup.base.LazyLoadBaseFragment
import com.selvolio.chainup.bean.TransactionData
import com.selvolio.chainup.manager.Contract2PublicInfoManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.activity.ContractCurrentEntrustActivity
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.utils.AdjustLeverUtil
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.treaty.adapter.PositionAdapter
import com.selvolio.chainup.treaty.bean.ContractBean
import com.selvolio.chainup.treaty.bean.InitTakeOrderBean
import com.selvolio.chainup.treaty.bean.UserPositionBean
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.WsLinkUtils
import com.timmy.tdialog.TDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.jetbrains.anko.doAsync
import java.net.URI
import java.nio.ByteBuffer

/**
 * The contract tab's trade screen: the chosen contract's ticker and depth from the contract
 * socket, the order form (limit or market, with the leverage chosen) and the user's positions,
 * whose margin is adjusted and which are closed by limit through the dialogs.
 */
class ContractTradeFragment : LazyLoadBaseFragment() {

    /**
     * initSocket replaces this on every resume and pause closes it; every send goes through
     * sendMsg, which checks that it was initialised.
     */
    lateinit var socketClient: WebSocketClient
    var currentContract: ContractBean? = null
    var currentSymbol: String? = null
    /**
     * This is 0 while no contract is chosen and is sent as a string in the requests.
     */
    val contractId: Int get() = currentContract?.id ?: 0
    /**
     * This lever goes with the order-info requests and appears in the confirmation, for example as
     * 20X; it is cleared to empty when the contract changes.
     */
    var currentLevel: String = ""
    //1 限价 2 市价
    var priceType = 1
    var initOrderPrice = ""
    var isEditMode = false
    /**
     * Cleared on a contract change so the old contract's data is not kept.
     */
    var transactionData: TransactionData? = null
    var dialog: TDialog? = null
    var tapeDialog: TDialog? = null
    var tapeLevel = 0
    /**
     * The number of rows on each depth side, set by initDepthView and read by refreshDepthView.
     */
    var depthCount = 5
    /**
     * Starts empty; initPositions binds it to the list and getPositions replaces its data.
     */
    val positionAdapter = PositionAdapter(arrayListOf())

    override fun setLayoutId(): Int = R.layout.fragment_contract_trade

    override fun initData() {
    }

    override fun initView() {
        view?.findViewById<TextView>(R.id.tv_coin_map)?.setOnClickListener {
            // Sets the shared LiveData to false before opening the start drawer.
            NewMainActivity.liveData.value = false
            activity?.findViewById<DrawerLayout>(com.chainup.exchange.kk.R.id.ly_drawer)?.openDrawer(Gravity.START)
        }
        view?.findViewById<TextView>(R.id.tv_lever)?.setOnClickListener(ContractTradeFragmentInitView3(this))
        view?.findViewById<TextView>(R.id.tv_order_type)?.setOnClickListener(ContractTradeFragmentInitView4(this))
        view?.findViewById<ImageButton>(R.id.ib_tape)?.setOnClickListener(TapeDialogClickListener(this))
        // the current contract's detail, as the spot trade tab opens its symbol's
        view?.findViewById<ImageButton>(R.id.ib_kline)?.setOnClickListener { ContractMarketDetailActivity.enter2(context!!) }
        view?.findViewById<SuperTextView>(R.id.v_market_trade_tip)?.setOnClickListener {
            NewDialogUtils.showSingleDialog(context!!, getString(R.string.contract_tip_marketPrice), ContractBottomDialogListener())
        }
        view?.findViewById<EditText>(R.id.et_price)?.setOnFocusChangeListener { _, hasFocus -> isEditMode = hasFocus }
        view?.findViewById<TextView>(R.id.btn_buy)?.setOnClickListener { takeOrder(true) }
        view?.findViewById<TextView>(R.id.btn_sell)?.setOnClickListener { takeOrder(false) }
        view?.findViewById<TextView>(R.id.tv_current_entrust)?.setOnClickListener {
            if (LoginManager.checkLogin(context, true)) {
                // Opens the current contract's open orders, using contractId 0 if none is chosen.
                ContractCurrentEntrustActivity.enter2(context!!, contractId.toString())
            }
        }
        // The depth rows are built here, before any data arrives, so refreshDepthView has rows to
        // fill.
        initPositions()
        initDepthView()
    }

    override fun onActivityCreated(savedInstanceState: android.os.Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both observers use this fragment as the lifecycle owner, and a null contract is ignored.
        ContractFragment.liveData4Contract.observe(this, Observer<ContractBean> { bean ->
            if (bean != null) changeContract(bean)
        })
        // Only the first entry is used: its key is shown as the price, and a value of zero or more
        // picks the up colour; a null or empty map changes nothing.
        ContractFragment.liveData4ClosePrice.observe(this, Observer<HashMap<String, Double>> { map ->
            val (close, rose) = map?.entries?.firstOrNull() ?: return@Observer
            view?.findViewById<TextView>(R.id.tv_close_price)?.text = close
            view?.findViewById<TextView>(R.id.tv_close_price)?.setTextColor(ColorUtil.getMainColorType(rose >= 0))
        })
    }

    /** Another contract: the old one's channels are left, the new one's subscribed, the form reset. */
    fun changeContract(bean: ContractBean) {
        // Picking the same symbol again does nothing, so the form and subscriptions are not reset.
        if (bean.symbol == currentSymbol) return
        currentSymbol?.let {
            sendMsg(WsLinkUtils.tickerFor24HLink(it.toLowerCase(), false))
            sendMsg(WsLinkUtils.getDepthLink(it.toLowerCase(), false).json)
        }
        currentContract = bean
        currentSymbol = bean.symbol
        currentLevel = ""
        transactionData = null
        showContract()
        // If the socket is not open these sends are dropped, but onOpen later subscribes
        // currentSymbol, which was updated above.
        sendMsg(WsLinkUtils.tickerFor24HLink(bean.symbol.toLowerCase()))
        sendMsg(WsLinkUtils.getDepthLink(bean.symbol.toLowerCase()).json)
        // Order info is reloaded for the new contract with the cleared lever.
        getInitOrderInfo(null, currentLevel)
    }

    private fun showContract() {
        view?.findViewById<TextView>(R.id.tv_coin_map)?.text = currentContract?.contractName
        view?.findViewById<TextView>(R.id.tv_close_price)?.text = "--"
        view?.findViewById<EditText>(R.id.et_price)?.setText("")
        // Passing null blanks every depth row to --.
        refreshDepthView(null)
    }

    override fun onFragmentResume() {
        // Only a resume with no contract yet takes the manager's current one; a later resume keeps
        // the contract chosen in the drawer.
        if (currentContract == null) {
            currentContract = Contract2PublicInfoManager.currentContract()
            currentSymbol = currentContract?.symbol
            showContract()
        }
        // A new socket is made on each resume because pause closed the previous one.
        initSocket()
        getInitOrderInfo(null, currentLevel)
        getPositions()
        // The balance is loaded only when checkLogin passes.
        if (LoginManager.checkLogin(context, false)) {
            HttpClient.instance.getAccountBalance4Contract()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Account4ContractObserver())
        }
    }

    /**
     * This only closes the socket; no unsubscribe is sent, and the next resume opens a fresh
     * socket.
     */
    override fun onFragmentPause() {
        if (this::socketClient.isInitialized) {
            socketClient.close()
        }
    }

    private fun initSocket() {
        socketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_CONTRACT_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                // Subscribes whatever symbol is current when the connection opens, which covers
                // contract changes made while it was closed.
                val symbol = currentSymbol?.toLowerCase() ?: return
                sendMsg(WsLinkUtils.tickerFor24HLink(symbol))
                sendMsg(WsLinkUtils.getDepthLink(symbol).json)
            }

            override fun onMessage(message: String?) {
            }

            override fun onMessage(bytes: ByteBuffer?) {
                if (bytes == null) return
                // Frames arrive gzip-compressed, and a blank result is dropped.
                val data = GZIPUtils.uncompressToString(bytes.array())
                if (data.isNullOrBlank()) return
                // Any frame containing ping is sent back with every ping replaced by pong.
                if (data.contains("ping")) {
                    sendMsg(data.replace("ping", "pong"))
                } else if (currentSymbol != null) {
                    // Parsing runs on an anko background thread, not the socket's thread, and only
                    // once a symbol is set.
                    this@ContractTradeFragment.doAsync(ContractTradeDataTask(this@ContractTradeFragment, data))
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
            }

            override fun onError(ex: Exception?) {
                Log.d(TAG, "=====onError:${ex?.message}=====")
            }
        }
        socketClient.connect()
    }

    fun sendMsg(msg: String) {
        // Messages sent before the socket exists or while it is not open are dropped, not queued.
        if (this::socketClient.isInitialized && socketClient.isOpen) {
            try {
                socketClient.send(msg)
            } catch (e: WebsocketNotConnectedException) {
                e.printStackTrace()
            }
        }
    }

    /** Empty depth rows: count on each side. */
    fun initDepthView(count: Int = 5) {
        // count rows are inflated into each side, and tapping a row copies its price into the
        // price field unless it shows --.
        depthCount = count
        for (id in listOf(R.id.ll_sell_price, R.id.ll_buy_price)) {
            val layout = view?.findViewById<LinearLayout>(id) ?: continue
            // Clearing first lets a new count replace the old rows instead of adding to them.
            layout.removeAllViews()
            for (i in 0 until count) {
                val row = LayoutInflater.from(context).inflate(R.layout.item_contract_depth, layout, false)
                row.setOnClickListener {
                    val price = row.findViewById<TextView>(R.id.tv_price_item).text.toString()
                    if (price != "--") view?.findViewById<EditText>(R.id.et_price)?.setText(price)
                }
                layout.addView(row)
            }
        }
    }

    /** Asks above (lowest at the bottom), bids below (highest at the top). */
    fun refreshDepthView(data: TransactionData?) {
        // Missing data gives empty lists, so every row shows --.
        val asks = data?.tick?.asks ?: arrayListOf()
        val buys = data?.tick?.buys ?: arrayListOf()
        val sells = asks.takeLast(depthCount)
        // Sell rows are aligned to the bottom: with depthCount 5 and 3 asks, row i reads sells[i -
        // 2], so rows 0 and 1 show -- and rows 2 to 4 show the three asks.
        fillDepth(R.id.ll_sell_price, List(depthCount) { i -> sells.getOrNull(i - (depthCount - sells.size)) }, false)
        // Buy rows are aligned to the top: bids 0 to 4 fill rows 0 to 4, and any missing bid shows
        // --.
        fillDepth(R.id.ll_buy_price, List(depthCount) { i -> buys.getOrNull(i) }, true)
    }

    private fun fillDepth(id: Int, levels: List<com.google.gson.JsonArray?>, isBuy: Boolean) {
        val layout = view?.findViewById<LinearLayout>(id) ?: return
        // This walks only the rows that exist, so it does nothing before initDepthView has run.
        for (i in 0 until layout.childCount) {
            val row = layout.getChildAt(i)
            val level = levels.getOrNull(i)
            // Index 0 is the price, cut to the contract's price precision (2 when there is no
            // contract); index 1 is the volume, shown as it arrives.
            row.findViewById<TextView>(R.id.tv_price_item).text = if (level == null) "--" else
                Contract2PublicInfoManager.cutValueByPrecision(level[0].asString, currentContract?.pricePrecision ?: 2)
            row.findViewById<TextView>(R.id.tv_price_item).setTextColor(ColorUtil.getMainColorType(isBuy))
            row.findViewById<TextView>(R.id.tv_quantity_item).text = level?.get(1)?.asString ?: "--"
        }
    }

    /** Asks the server what an order of volume would take; isShowDialog then opens the confirmation. */
    fun getInitOrderInfo(volume: String?, level: String, isShowDialog: Boolean = false, isBuy: Boolean = true) {
        // A contract and a logged-in user are required; otherwise no request is made and no dialog
        // opens.
        if (currentContract == null || !LoginManager.checkLogin(context, false)) return
        Log.d(TAG, "====getInitOrderInfo:$volume,$level====")
        // A market order (priceType 2) sends an empty price, and a null volume is sent as empty.
        val price = if (priceType == 1) view?.findViewById<EditText>(R.id.et_price)?.text.toString() else ""
        HttpClient.instance.initTakeOrder4Contract(contractId.toString(), priceType, price, volume ?: "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(InitOrderInfoObserver(this, price, volume ?: "", isShowDialog, isBuy))
    }

    fun initCostAndBalance(isShow: Boolean) {
        // true leaves the shown values in place; false resets the entrust value and both costs to
        // --.
        if (isShow) return
        view?.findViewById<TextView>(R.id.tv_entrust_value)?.text = "${getString(R.string.contract_text_entrustValue)} --"
        view?.findViewById<TextView>(R.id.tv_buy_cost)?.text = "--"
        view?.findViewById<TextView>(R.id.tv_sell_cost)?.text = "--"
    }

    private fun takeOrder(isBuy: Boolean) {
        if (!LoginManager.checkLogin(context, true)) return
        // The volume field and isShowDialog true go to the server check, and the observer receives
        // isBuy for the side.
        getInitOrderInfo(view?.findViewById<EditText>(R.id.et_position)?.text.toString(), currentLevel, true, isBuy)
    }

    /** Confirms the order (side, price, volume, lever and cost), then places it. */
    fun orderDialog(bean: InitTakeOrderBean?, isBuy: Boolean) {
        // Price and volume are read from the fields again when the dialog opens, and these same
        // values are sent on confirm.
        val volume = view?.findViewById<EditText>(R.id.et_position)?.text.toString()
        val price = if (priceType == 1) view?.findViewById<EditText>(R.id.et_price)?.text.toString() else ""
        val side = getString(if (isBuy) R.string.contract_action_buy else R.string.contract_action_sell)
        // The cost shown matches the side: buyOrderCost for a buy and sellOrderCost for a sell.
        val cost = if (isBuy) bean?.buyOrderCost else bean?.sellOrderCost
        val content = "$side ${currentContract?.contractName} ${if (priceType == 1) price else getString(R.string.contract_action_marketPrice)}" +
                " × $volume, ${currentLevel}X, ${getString(R.string.contract_text_cost)} $cost"
        NewDialogUtils.showNormalDialog(context!!, content, object : NewDialogUtils.DialogBottomListener {
            override fun sendConfirm() {
                // Opens a position on the chosen side with the current priceType; a market order
                // sends an empty price.
                HttpClient.instance.takeOrder4Contract(contractId.toString(), if (isBuy) "BUY" else "SELL", priceType, price, volume, "OPEN")
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetObserver<Any>() {
                            override fun onHandleSuccess(t: Any?) {
                                DisplayUtil.showSnackBar(activity?.window?.decorView, getString(R.string.contract_tip_submitSuccess))
                                // After success the volume is cleared and both order info and
                                // positions are reloaded, so the next order starts from fresh
                                // costs.
                                view?.findViewById<EditText>(R.id.et_position)?.setText("")
                                getInitOrderInfo(null, currentLevel)
                                getPositions()
                            }

                            override fun onHandleError(code: Int, msg: String?) {
                                DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                            }
                        })
            }
        })
    }

    private fun initPositions() {
        val list = view?.findViewById<RecyclerView>(R.id.rv_position) ?: return
        list.layoutManager = LinearLayoutManager(context)
        positionAdapter.bindToRecyclerView(list)
        positionAdapter.setEmptyView(R.layout.item_new_empty)
        // position is the adapter index of the row whose child view was tapped, and only the
        // deposit, take-order and lever views act.
        positionAdapter.setOnItemChildClickListener { _, v, position ->
            val item = positionAdapter.data[position]
            when (v.id) {
                R.id.tv_deposit -> NewDialogUtils.adjustDepositDialog(context!!, item, object : NewDialogUtils.DialogBottomAloneListener {
                    override fun returnContent(content: String) {
                        // content is the signed amount from adjustDepositDialog, for example -5
                        // when reducing the margin by 5.
                        HttpClient.instance.transferMargin4Contract(item.contractId.toString(), content)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(positionObserver(R.string.contract_modify_the_success))
                    }
                })
                R.id.btn_take_order -> NewDialogUtils.closePositionByLimitDialog(context!!, item, object : NewDialogUtils.DialogBottomAloneListener {
                    override fun returnContent(content: String) {
                        // "price/amount"; a long is closed by selling, a short by buying
                        val (price, amount) = content.split("/")
                        // This places a closing limit order (priceType 1) on the opposite side: a
                        // BUY position sends SELL, and any other side sends BUY.
                        HttpClient.instance.takeOrder4Contract(item.contractId.toString(), if (item.side == "BUY") "SELL" else "BUY", 1, price, amount, "CLOSE")
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(positionObserver())
                    }
                })
                // The helper is only constructed here; after a successful change the positions are
                // reloaded.
                R.id.btn_adjust_lever -> AdjustLeverUtil(context!!, item.contractId, item.leverageLevel.toString(), object : AdjustLeverUtil.AdjustLeverListener {
                    override fun adjustSuccess(num: String) {
                        getPositions()
                    }

                    override fun adjustFailed(msg: String) {
                        DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                    }
                })
            }
        }
    }

    /** Shows the success message (an order placed, unless told otherwise) and reloads the positions. */
    private fun positionObserver(success: Int = R.string.contract_tip_submitSuccess) = object : NetObserver<Any>() {
        override fun onHandleSuccess(t: Any?) {
            // success is a string resource id, for example contract_modify_the_success after a
            // margin change.
            DisplayUtil.showSnackBar(activity?.window?.decorView, getString(success))
            getPositions()
        }

        override fun onHandleError(code: Int, msg: String?) {
            DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
        }
    }

    fun getPositions() {
        // The request is skipped when the user is not logged in, leaving the current rows as they
        // are.
        if (!LoginManager.checkLogin(context, false)) return
        HttpClient.instance.getUserPosition4Contract()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<UserPositionBean>() {
                    override fun onHandleSuccess(t: UserPositionBean?) {
                        // A null body or list empties the adapter, which then shows its empty
                        // view.
                        positionAdapter.replaceData(t?.positions ?: arrayListOf())
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                    }
                })
    }
}
