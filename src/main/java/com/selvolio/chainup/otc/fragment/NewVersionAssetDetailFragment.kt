/*
 * Shows one account's asset screen, chosen by the "param_index" argument: "bibi" (fund coins),
 * "fabi" (OTC coins) or "contract" (contract balances and held positions). onActivityCreated fills
 * the action labels, wires every click and search listener once, and hides the header sections the
 * mode doesn't use. On each resume while logged in, refreshViewData clears all lists and the
 * search box, then starts the request for the mode. The response arrives on the main thread in one
 * of the initView overloads or contract methods, which builds a fresh adapter on rc_contract. The
 * search box and the hide-small-assets flag both work by refilling the displayed list, listFund or
 * list4OTC, in place from the source lists.
 */
package com.selvolio.chainup.otc.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.timmy.tdialog.TDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.OTCAssetBean
import com.selvolio.chainup.bean.TradingBean
import com.selvolio.chainup.bean.fund.AccountFundCoinMapBean
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.bean.fund.FundCoinInfoBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.activity.CashFlow4Activity
import com.selvolio.chainup.new_version.activity.RechargeActivity
import com.selvolio.chainup.new_version.activity.asset.NewVersionMyAssetFragment
import com.selvolio.chainup.new_version.activity.asset.NewVersionTransferActivity
import com.selvolio.chainup.new_version.activity.asset.NewVersionWithdrawActivity
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.fragment.CVCTradeFragment
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.otc.activity.PaymentMethodActivity
import com.selvolio.chainup.otc.adapter.OTCAssetAdapter
import com.selvolio.chainup.otc.adapter.OTCFundAdapter
import com.selvolio.chainup.treaty.adapter.HoldContractAssterAdapter
import com.selvolio.chainup.treaty.bean.ContractAccountInfoBean
import com.selvolio.chainup.treaty.bean.HoldContractBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.BigDecimalUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * One instance serves a single mode for its whole life, because param_index is read only once in
 * onCreate. Every view lookup uses view!!, so these methods must run only between onCreateView and
 * onDestroyView.
 */
class NewVersionAssetDetailFragment : Fragment() {

    private var param1: String? = null
    private var param2: Int = 0
    /**
     * Null until the first OTC response is rendered, and replaced on every later load. The ?.
     * calls in the search and hide-small-assets code make them do nothing before then.
     */
    var adapter4Asset: OTCAssetAdapter? = null
    /**
     * Null until the first fund response is rendered, and replaced on every later load, in the
     * same way as adapter4Asset.
     */
    var adapter4Fund: OTCFundAdapter? = null
    var fragments:ArrayList<Fragment> = ArrayList(2)
    var tabTitles = arrayListOf<String>()
    /**
     * Holds the bottom dialog that is currently shown, so its own clickItem callback can dismiss
     * it once the chosen action has run.
     */
    var tDialog: TDialog? = null

    /**
     * Action labels for the bottom dialogs. The OTC and contract dialogs choose an action by
     * index, so their label order here must match the when branches in their click handlers.
     */
    var bibiDialogList = arrayListOf<String>()
    var otcDialogList = arrayListOf<String>()
    var contractDialogList = arrayListOf<String>()
    var accountInfo: AccountInfo? = null
    var accountInfo4OTC: OTCAssetBean? = null
    var symbol: String = ""

    /**
     * The nolittle lists hold only coins whose total balance parses to a value other than 0.0. The
     * balance lists hold every coin in the response. The initView overloads append to them, so
     * refreshViewData clears them first.
     */
    var nolittleBalanceList4OTC = arrayListOf<OTCAssetBean.CoinMap>()
    var balanceList4OTC = arrayListOf<OTCAssetBean.CoinMap>()
    var nolittleBalanceList = arrayListOf<AccountFundCoinMapBean>()
    var balancelist = arrayListOf<AccountFundCoinMapBean>()
    /**
     * These are the lists on screen. They are only ever refilled, never reassigned, either from
     * one of the source lists above or from an adapter filter result.
     */
    var list4OTC = arrayListOf<OTCAssetBean.CoinMap>()
    var listFund = arrayListOf<AccountFundCoinMapBean>()
    var adapterHoldContract: HoldContractAssterAdapter? = null
    /**
     * Replaced on every fund load with the values of allCoinMap. The withdraw action only checks
     * whether it is empty.
     */
    var fundCoinInfoBean = arrayListOf<FundCoinInfoBean>()
    /**
     * The mode key. A value other than the three known ones leaves every header section at its
     * layout default and loads no data.
     */
    private var param_index: String? = null
    /**
     * True means coins with a zero balance are hidden. refreshViewData reloads it from
     * SymbolManager, so the choice persists across instances.
     */
    private var isLittleAssetsShow = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, every field keeps its default, param_index stays null, and the
        // fragment loads nothing.
        arguments?.let {
            param1 = it.getString("param1")
            param_index = it.getString("param_index")
            param2 = it.getInt("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // All three modes share this layout. initView() then hides the sections a given mode
        // doesn't use.
        return inflater.inflate(R.layout.fragment_bibi_asset, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The lists are cleared before the default labels are added, so recreating the view on
        // the same instance does not add them again.
        bibiDialogList.clear()
        otcDialogList.clear()
        contractDialogList.clear()
        bibiDialogList.addAll(arrayListOf(
            getString(R.string.assets_action_chargeCoin),
            getString(R.string.assets_action_transfer),
            getString(R.string.assets_action_transaction),
            getString(R.string.assets_action_withdraw)
        ))
        otcDialogList.addAll(arrayListOf(
            getString(R.string.assets_action_transfer),
            getString(R.string.assets_action_transaction)
        ))
        contractDialogList.addAll(arrayListOf(
            getString(R.string.assets_action_transfer),
            getString(R.string.assets_action_contractNote)
        ))
        // This must run here rather than in onCreate, because both calls look up views through
        // view!!, which exists only after onCreateView. No data has loaded yet, so the listeners
        // read the lists only when clicked.
        setSelectClick()
        initView()
    }

    /**
     * Changes only the sections listed for each mode and leaves the rest as the layout sets them.
     * For example, "bibi" hides the payment-method and contract sections but keeps top-up,
     * withdraw and funds visible.
     */
    fun initView() {
        when (param_index) {
            "bibi" -> {
                view!!.findViewById<LinearLayout>(R.id.ll_payment_methods_layout)?.visibility =
                    View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_contract_layout)?.visibility =
                    View.GONE
            }
            "fabi" -> {
                view!!.findViewById<LinearLayout>(R.id.ll_payment_methods_layout)?.visibility =
                    View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_otc_layout)?.visibility =
                    View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_top_up_layout)?.visibility =
                    View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_contract_layout)?.visibility =
                    View.GONE
            }
            "contract" -> {
                view!!.findViewById<LinearLayout>(R.id.ll_payment_methods_layout)?.visibility =
                    View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_contract_layout)?.visibility =
                    View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_otc_layout)?.visibility =
                    View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_top_up_layout)?.visibility =
                    View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_funds_layout)?.visibility =
                    View.GONE
            }
        }

    }
    /**
     * Flips the hide-small-assets flag, saves it through SymbolManager so the next refreshViewData
     * reads it back, refilters both displayed lists, and syncs the checkbox with the new value.
     */
    fun updataIsLittleAsset() {
        isLittleAssetsShow = !isLittleAssetsShow
        SymbolManager.getInstance().saveAssetState(isLittleAssetsShow)
        hideLittleAssets()
        view!!.findViewById<CheckBox>(R.id.fragment_my_asset_order_hide)?.isChecked = isLittleAssetsShow
    }

    /**
     * Each listener reads the fields when it is clicked, not when it is attached, so it acts on
     * whatever the latest load left in balancelist, listFund or list4OTC.
     */
    fun setSelectClick() {

        // A click here does not change isLittleAssetsShow. It only posts 0 to
        // NewVersionMyAssetFragment.liveData4TransType.
        view!!.findViewById<CheckBox>(R.id.fragment_my_asset_order_hide)?.setOnClickListener{
            NewVersionMyAssetFragment.liveData4TransType.postValue(0)
        }
        // 充币
        view!!.findViewById<LinearLayout>(R.id.ll_top_up_layout)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens deposit for the first coin, in response order, that has depositOpen ==
                    // 1. balancelist is filled only in "bibi" mode, so before data arrives, or
                    // when no coin allows deposit, the click does nothing.
                    for (item in balancelist) {
                        if (item.fundCoinMapBean.depositOpen == 1) {
                            RechargeActivity.enter2(context!!, item.fundCoinMapBean.coinName)
                            break
                        }
                    }
                }
            })

        //提币
        view!!.findViewById<LinearLayout>(R.id.ll_otc_layout)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens withdraw for the first coin, in response order, that has withdrawOpen
                    // == 1. For example, with [A open 0, B open 1] it picks B. The user must have
                    // Google status 1 or mobile check 1, or a snackbar is shown instead. The
                    // return ends the loop on the first match either way, so "not available" shows
                    // only when no coin matches, including before any data loads.
                    for (item in balancelist) {
                        if (item.fundCoinMapBean.withdrawOpen == 1) {
                            if (LoginManager.getInstance()
                                    .getUserInfoData().googleStatus != 1 && LoginManager.getInstance().getUserInfoData().isOpenMobileCheck() != 1
                            ) {
                                DisplayUtil.showSnackBar(
                                    activity?.window?.decorView,
                                    getString(R.string.otcsafealert_action_bindphoneorgoogle),
                                    false
                                )

                            } else {
                                NewVersionWithdrawActivity.enter2(
                                    context!!,
                                    item.fundCoinMapBean
                                )
                            }
                            return
                        }
                    }
                    DisplayUtil.showSnackBar(
                        activity?.window?.decorView,
                        getString(R.string.withdraw_tip_notavailable),
                        false
                    )
                }
            })

        view!!.findViewById<LinearLayout>(R.id.ll_payment_methods_layout)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only authLevel == 1 may open payment methods. Any other level gets the
                    // certification snackbar.
                    if (LoginManager.getInstance().getUserInfoData().authLevel == 1) {
                        PaymentMethodActivity.enter2(context!!)
                    } else {
                        DisplayUtil.showSnackBar(
                            activity?.window?.decorView,
                            getString(R.string.otc_please_cert),
                            false
                        )
                    }
                }
            })

        //划转
        view!!.findViewById<LinearLayout>(R.id.ll_transfer_layout)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // "contract" always transfers BTC. "fabi" uses the first coin in list4OTC,
                    // which reflects the current search and flag, and does nothing if that list is
                    // empty. "bibi" uses the first displayed coin whose DataManager entry has
                    // otcOpen == 1.
                    when (param_index) {
                        "contract" -> {
                            NewVersionTransferActivity.enter2(
                                context!!,
                                transfer_from = "transfer_contract",
                                coinSymbol = "BTC"
                            )
                        }
                        "fabi" -> {
                            if (list4OTC.size > 0) {
                                NewVersionTransferActivity.enter2(
                                    context!!,
                                    transfer_from = "transfer_otc",
                                    coinSymbol = list4OTC[0].coinSymbol
                                )
                            }
                        }
                        "bibi" -> {
                            for (bean in listFund) {
                                var symbolBean = DataManager.getCoinByName(bean.fundCoinMapBean.coinName)
                                if (symbolBean != null && symbolBean.otcOpen == 1) {
                                    NewVersionTransferActivity.enter2(
                                        context!!,
                                        transfer_from = "transfer_bibi",
                                        coinSymbol = bean.fundCoinMapBean.coinName
                                    )
                                    return
                                }
                            }

                            // Shown only when no displayed coin allows transfer, including when
                            // listFund is still empty. The message is a fixed literal, not a
                            // string resource.
                            DisplayUtil.showSnackBar(
                                activity?.window?.decorView,
                                "无可划转币种",
                                false
                            )
                        }
                    }

                }
            })


        //明细
        view!!.findViewById<LinearLayout>(R.id.ll_funds_layout)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // "contract" and any unknown mode have no branch here, so the click does
                    // nothing.
                    when (param_index) {
                        "fabi" -> {
                            CashFlow4Activity.enter2(context!!, "otc_transfer")
                        }
                        "bibi" -> {
                            CashFlow4Activity.enter2(context!!, "deposit")
                        }
                    }
                }
            })
        //合约明细
        view!!.findViewById<LinearLayout>(R.id.ll_contract_layout)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {

                }
            })


        //搜索
        view!!.findViewById<EditText>(R.id.et_search)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Empty text puts the full displayed list back from the source list that matches the
            // flag. Non-empty text is handed to the adapter's filter, whose FilterListener, set in
            // initView and hideLittleAssets, writes the matches back into the displayed list.
            // "contract" mode has no search handling.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    when (param_index) {
                        "bibi" -> {
                            if (isLittleAssetsShow) {
                                listFund.clear()
                                listFund.addAll(nolittleBalanceList)
                                adapter4Fund?.notifyDataSetChanged()
                            } else {
                                listFund.clear()
                                listFund.addAll(balancelist)
                                adapter4Fund?.notifyDataSetChanged()
                            }
                        }
                        "fabi" -> {
                            if (isLittleAssetsShow) {
                                list4OTC.clear()
                                list4OTC.addAll(nolittleBalanceList4OTC)
                                adapter4Asset?.notifyDataSetChanged()
                            } else {
                                list4OTC.clear()
                                list4OTC.addAll(balanceList4OTC)
                                adapter4Asset?.notifyDataSetChanged()
                            }
                        }
                    }

                } else {
                    when (param_index) {
                        "bibi" -> {
                            adapter4Fund?.filter?.filter(s)
                        }
                        "fabi" -> {
                            adapter4Asset?.filter?.filter(s)
                        }

                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }


    /**
     * Only forwards to refreshViewData, so it also clears the search box and starts a new request.
     */
    fun setRefreshAdapter() {
        //刷新页面
        refreshViewData()
    }

    /**
     * Applies the flag to both displayed lists whatever the mode. The list for the other mode
     * stays empty, because its source lists are never filled. It also re-registers the filter
     * listeners with the same behavior initView gives them.
     */
    fun hideLittleAssets() {
        if (isLittleAssetsShow) {
            listFund?.clear()
            listFund?.addAll(nolittleBalanceList)
            adapter4Fund?.notifyDataSetChanged()

            list4OTC?.clear()
            list4OTC?.addAll(nolittleBalanceList4OTC)
            adapter4Asset?.notifyDataSetChanged()
        } else {
            listFund?.clear()
            listFund?.addAll(balancelist)
            adapter4Fund?.notifyDataSetChanged()

            list4OTC?.clear()
            list4OTC?.addAll(balanceList4OTC)
            adapter4Asset?.notifyDataSetChanged()
        }
        adapter4Fund?.setListener(object : OTCFundAdapter.FilterListener {
            override fun getFilterData(list: List<AccountFundCoinMapBean>) {
                listFund?.clear()
                listFund?.addAll(list as List<AccountFundCoinMapBean>)
                adapter4Fund?.notifyDataSetChanged()
            }
        })
        adapter4Asset?.setListener(object : OTCAssetAdapter.FilterListener {
            override fun getFilterData(list: ArrayList<OTCAssetBean.CoinMap>) {
                list4OTC?.clear()
                list4OTC?.addAll(list)
                adapter4Asset?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Runs on every resume, so balances are fetched again after returning from the deposit,
     * withdraw or transfer screens.
     */
    override fun onResume() {
        super.onResume()
        if (LoginManager.getInstance().isLogined()) {
            refreshViewData()
        }

    }


    fun refreshViewData() {
        // Read before any list is rebuilt, because the initView overloads choose between the
        // filtered and full lists by this flag.
        isLittleAssetsShow = SymbolManager.getInstance().assetState
        view!!.findViewById<CheckBox>(R.id.fragment_my_asset_order_hide)?.isChecked = isLittleAssetsShow
        // This clearing must happen before the request, because the initView overloads only
        // append. Without it, each resume would list every coin once more.
        nolittleBalanceList4OTC?.clear()
        balanceList4OTC?.clear()
        nolittleBalanceList?.clear()
        balancelist?.clear()
        list4OTC?.clear()
        listFund.clear()
        // Clears the query so the new data isn't shown under an old filter. The new lists are
        // empty until the response arrives.
        view!!.findViewById<EditText>(R.id.et_search)?.setText("")
        // The login check is repeated because setRefreshAdapter can reach this method without
        // going through onResume.
        if (LoginManager.getInstance().isLogined()) {
            when (param_index) {
                "bibi" -> {
                    getAccountBalance()
                }
                "fabi" -> {
                    getAccountBalance4OTC()
                }
                "contract" -> {
                    // The two requests are independent. One fills the balance text views and the
                    // other the recycler, so their order of arrival doesn't matter.
                    getContractAccount()
                    holdContractList4Contract()
                }
            }
        }
    }

    /**
     * Response callback for "fabi" mode. The guard drops a response that arrives after the
     * fragment was detached or its activity began finishing. A null allCoinMap returns with the
     * lists left empty and the earlier adapter in place.
     */
    fun initView(accountInfo4OTC: OTCAssetBean) {
        if (activity == null || activity?.isFinishing!! || activity?.isDestroyed!! || !isAdded) {
            return
        }

        if (accountInfo4OTC.allCoinMap == null) {
            return
        }

        for (item in accountInfo4OTC.allCoinMap) {
            balanceList4OTC.add(item)
            // A balance string such as "0.00000000" parses to 0.0 and is kept out of the nolittle
            // list, while "0.0001" is included.
            if (item.total_balance.toDouble() != 0.0) {
                nolittleBalanceList4OTC.add(item)
            }
        }

        if (isLittleAssetsShow) {
            list4OTC?.addAll(nolittleBalanceList4OTC)
        } else {
            list4OTC?.addAll(balanceList4OTC)
        }
        // A new adapter is built on every load, so the filter and click listeners attached below
        // belong to it alone.
        adapter4Asset = OTCAssetAdapter(list4OTC)

        // If the recycler is missing, the method returns after adapter4Asset has been replaced but
        // before it is bound or gets any listeners.
        if (view!!.findViewById<RecyclerView>(R.id.rc_contract) == null) {
            return
        }
        view!!.findViewById<RecyclerView>(R.id.rc_contract)?.layoutManager = LinearLayoutManager(context)
        adapter4Asset?.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rc_contract) ?: return)
        // Shows the empty layout when list4OTC has no items, for example when the flag hides coins
        // and every balance is zero.
        adapter4Asset?.setEmptyView(R.layout.item_new_empty)
        view!!.findViewById<RecyclerView>(R.id.rc_contract)?.adapter = adapter4Asset
        view!!.findViewById<RecyclerView>(R.id.rc_contract)?.isNestedScrollingEnabled = false
        // position indexes list4OTC when the dialog item is clicked, so under a search it names
        // the filtered row. Choice 0 opens transfer for that coin. Choice 1 posts
        // TradingBean(1002, coinSymbol) on EventBus. Both depend on the label order of
        // otcDialogList.
        adapter4Asset?.setOnItemClickListener { adapter, view, position ->
            tDialog =
                NewDialogUtils.showBottomListDialog(context!!, otcDialogList, 0, object :
                    NewDialogUtils.DialogOnclickListener {
                    override fun clickItem(data: ArrayList<String>, item: Int) {
                        when (item) {
                            0 -> {
                                NewVersionTransferActivity.enter2(
                                    context!!,
                                    transfer_from = "transfer_otc",
                                    coinSymbol = list4OTC[position].coinSymbol
                                )
                            }
                            1 -> {
                                EventBus.getDefault().post(TradingBean(1002,list4OTC[position].coinSymbol))
                            }
                        }
                        tDialog?.dismiss()
                    }
                })
        }
        adapter4Asset?.setListener(object : OTCAssetAdapter.FilterListener {
            override fun getFilterData(list: ArrayList<OTCAssetBean.CoinMap>) {
                list4OTC?.clear()
                list4OTC?.addAll(list)
                adapter4Asset?.notifyDataSetChanged()
            }
        })
    }


    /**
     * Response callback for "bibi" mode, with the same guard against a detached fragment. Unlike
     * the OTC version, an empty allCoinMap also returns early, so no new adapter is built and the
     * recycler is left as it was.
     */
    fun initView(accountInfo: AccountInfo) {
        if (activity == null || activity?.isFinishing!! || activity?.isDestroyed!! || !isAdded) {
            return
        }
        if (accountInfo.allCoinMap == null || accountInfo.allCoinMap.isEmpty()) {
            return
        }
        // Each map entry, coin name to coin info, is wrapped as an AccountFundCoinMapBean, in the
        // order the map's key set yields.
        val keys = accountInfo.allCoinMap.keys
        fundCoinInfoBean = ArrayList(accountInfo.allCoinMap.values)
        keys?.forEach { key ->
            var map = AccountFundCoinMapBean(key, accountInfo.allCoinMap[key]!!)
            balancelist.add(map)
            // Same zero test as the OTC list: a totalBalance that parses to 0.0 goes only into
            // balancelist.
            if (map.fundCoinMapBean.totalBalance.toDouble() != 0.0) {
                nolittleBalanceList.add(map)
            }
        }

        if (isLittleAssetsShow) {
            listFund?.addAll(nolittleBalanceList)
        } else {
            listFund?.addAll(balancelist)
        }
        adapter4Fund = OTCFundAdapter(listFund)
        view!!.findViewById<RecyclerView>(R.id.rc_contract)?.layoutManager = LinearLayoutManager(context)
        // If the recycler is missing, the method returns after adapter4Fund has been replaced but
        // before the click and filter listeners below are attached.
        adapter4Fund?.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rc_contract) ?: return)
        adapter4Fund?.setEmptyView(R.layout.item_new_empty)
        view!!.findViewById<RecyclerView>(R.id.rc_contract)?.adapter = adapter4Fund
        // The dialog lists only the actions this coin allows, in the order withdraw, transfer,
        // trade, deposit. The full default list is assigned first and then cleared, so only the
        // entries added below remain. For example, a coin with withdrawOpen 1, depositOpen 0,
        // otcOpen 1 and a market offers [withdraw, transfer, trade].
        adapter4Fund?.setOnItemClickListener { adapter, view, position ->
            bibiDialogList = arrayListOf(
                getString(R.string.assets_action_chargeCoin),
                getString(R.string.assets_action_transfer),
                getString(R.string.assets_action_transaction),
                getString(R.string.assets_action_withdraw)
            )
            var symbolBean = DataManager.getCoinByName(listFund[position].fundCoinMapBean.coinName)
            // A non-empty result from isExistMarket is taken to mean the coin has a market. The
            // same call is repeated when "trade" is chosen.
            var symbol = DataManager.isExistMarket(listFund[position].fundCoinMapBean.coinName)
            bibiDialogList.clear()
            if (listFund[position].fundCoinMapBean.withdrawOpen == 1) {
                bibiDialogList.add(getString(R.string.assets_action_withdraw))
            }
            if (symbolBean != null && symbolBean.otcOpen == 1) {
                bibiDialogList.add(getString(R.string.assets_action_transfer))
            }
            if (symbol.isNotEmpty()) {
                bibiDialogList.add(getString(R.string.assets_action_transaction))
            }
            if (listFund[position].fundCoinMapBean.depositOpen == 1) {
                bibiDialogList.add(getString(R.string.assets_action_chargeCoin))
            }

            tDialog =
                NewDialogUtils.showBottomListDialog(context!!, bibiDialogList, 0, object :
                    NewDialogUtils.DialogOnclickListener {
                    override fun clickItem(data: ArrayList<String>, item: Int) {
                        val mInfo = LoginManager.getInstance().getUserInfoData()
                        // The action is matched by label text, not by index, because the list
                        // differs from coin to coin. Each branch re-checks the coin's flags when
                        // the item is clicked.
                        when (data[item]) {
                            getString(R.string.assets_action_transfer) -> {
                                var symbolBean = DataManager.getCoinByName(listFund[position].fundCoinMapBean.coinName)
                                if (symbolBean != null && symbolBean.otcOpen == 1) {
                                    NewVersionTransferActivity.enter2(
                                        context!!,
                                        transfer_from = "transfer_bibi",
                                        coinSymbol = listFund[position].fundCoinMapBean.coinName
                                    )
                                } else {
                                    DisplayUtil.showSnackBar(
                                        activity?.window?.decorView,
                                        getString(R.string.otc_not_open_transfer),
                                        false
                                    )
                                }


                            }
                            getString(R.string.assets_action_transaction) -> { //跳转到交易界面 币币界面
                                var symbol =
                                    DataManager.isExistMarket(listFund[position].fundCoinMapBean.coinName)
                                if (symbol.isNullOrEmpty()){
                                    DisplayUtil.showSnackBar(
                                        activity?.window?.decorView,
                                        getString(R.string.warn_no_support_trade),
                                        false
                                    )
                                    return
                                }
                                // The trade jump posts TradingBean(1001) on EventBus, stores the
                                // symbol through SymbolManager, and looks up the coin bean from
                                // the stored trade symbol. It then posts page 2 to NewMainActivity
                                // and the type and bean to CVCTradeFragment. postValue delivers on
                                // the main thread after this handler returns.
                                EventBus.getDefault().post(TradingBean(1001,"TradingBean"))
                                SymbolManager.getInstance().saveTradeSymbol(symbol, 0)
                                val symbol2 = SymbolManager.getInstance().getTradeSymbol()
                                val coinSymBean = DataManager.getCoinMapBySymbol(symbol2)
                                NewMainActivity.liveData4Position.postValue(2)
                                CVCTradeFragment.liveData4TransType.postValue(0)
                                CVCTradeFragment.liveData4CoinMapBean.postValue(coinSymBean)

                            }
                            getString(R.string.assets_action_withdraw) -> {
                                // Withdraw needs a non-empty fundCoinInfoBean and withdrawOpen ==
                                // 1, then the same Google-or-mobile check as the header withdraw
                                // button.
                                if (fundCoinInfoBean.isNotEmpty() && listFund[position].fundCoinMapBean.withdrawOpen == 1) {
                                    if (mInfo.googleStatus != 1 && mInfo.isOpenMobileCheck() != 1) {
                                        DisplayUtil.showSnackBar(
                                            activity?.window?.decorView,
                                            getString(R.string.otcsafealert_action_bindphoneorgoogle),
                                            false
                                        )

                                    } else {
                                        NewVersionWithdrawActivity.enter2(
                                            context!!,
                                            listFund[position].fundCoinMapBean
                                        )
                                    }

                                } else {
                                    // 提币未开放
                                    DisplayUtil.showSnackBar(
                                        activity?.window?.decorView,
                                        getString(R.string.warn_no_support_withdraw),
                                        false
                                    )
                                }
                            }
                            getString(R.string.assets_action_chargeCoin) -> {
                                // depositOpen is checked again here, although the label was added
                                // only when it was already 1.
                                if (listFund[position].fundCoinMapBean.depositOpen == 1) {
                                    RechargeActivity.enter2(
                                        context!!,
                                        listFund[position].fundCoinMapBean.coinName
                                    )
                                } else {
                                    // 充币未开放
                                    DisplayUtil.showSnackBar(
                                        activity?.window?.decorView,
                                        getString(R.string.warn_no_support_recharge),
                                        false
                                    )
                                }
                            }
                        }
                        tDialog?.dismiss()
                    }
                })
        }
        // The adapter's filter results replace listFund's contents, so taps on filtered rows index
        // the filtered list.
        adapter4Fund?.setListener(object : OTCFundAdapter.FilterListener {
            override fun getFilterData(list: List<AccountFundCoinMapBean>) {
                listFund?.clear()
                listFund?.addAll(list as List<AccountFundCoinMapBean>)
                adapter4Fund?.notifyDataSetChanged()
            }
        })
    }


    /**
     * The host activity must be a NewBaseActivity, because this first cast is unchecked. The
     * callbacks use a safe cast, since the fragment may be detached by the time they run. A null
     * result only closes the progress dialog. Otherwise the result is saved to SymbolManager, kept
     * in accountInfo, and rendered.
     */
    private fun getAccountBalance() {
        (activity as NewBaseActivity).showProgressDialog()

        HttpClient.instance.accountBalance()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<AccountInfo>() {
                override fun onHandleSuccess(coinResult: AccountInfo?) {
                    (activity as? NewBaseActivity)?.cancelProgressDialog()
                    coinResult?.let {
                        SymbolManager.getInstance().saveFundCoins(it)
                        accountInfo = coinResult
                        initView(accountInfo!!)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    (activity as? NewBaseActivity)?.cancelProgressDialog()
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg!!, false)
                }
            })
    }


    /**
     * Same flow as getAccountBalance, but for the OTC account, and without saving the result to
     * SymbolManager. A null result only closes the progress dialog.
     */
    private fun getAccountBalance4OTC() {
        (activity as NewBaseActivity).showProgressDialog()
        HttpClient.instance.accountBalance4OTC()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCAssetBean>() {
                override fun onHandleSuccess(t: OTCAssetBean?) {
                    (activity as? NewBaseActivity)?.cancelProgressDialog()
                    if (t != null) {
                        accountInfo4OTC = t

                        initView(accountInfo4OTC!!)
                    }
                }


                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    (activity as? NewBaseActivity)?.cancelProgressDialog()
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg!!, false)
                }
            })
    }

    /**
     * Only the first account in the list is shown. An empty list leaves the three text views as
     * they were, so earlier values stay on screen. Each value is passed through
     * BigDecimalUtils.divForDown with 4, then through showSNormal, before display.
     */
    fun initAdapterView(list: ArrayList<ContractAccountInfoBean>) {
        if (list.size > 0) {
            val contractInfo = list[0]
            view!!.findViewById<TextView>(R.id.tv_contract_balance)?.text = BigDecimalUtils.showSNormal(
                BigDecimalUtils.divForDown(
                    contractInfo.canUseBalance.toString(),
                    4
                ).toString()
            )
            view!!.findViewById<TextView>(R.id.tv_contract_position_margin_content)?.text = BigDecimalUtils.showSNormal(
                BigDecimalUtils.divForDown(
                    contractInfo.positionMargin.toString(),
                    4
                ).toString()
            )
            view!!.findViewById<TextView>(R.id.tv_contract_order_margin_content)?.text = BigDecimalUtils.showSNormal(
                BigDecimalUtils.divForDown(
                    contractInfo.orderMargin.toString(),
                    4
                ).toString()
            )
        }
    }

    /**
     * No held positions hides the recycler, and a non-empty list shows it again. In contract
     * mode the adapter's empty view is therefore never shown.
     */
    fun initHoldContractAdapter(list: ArrayList<HoldContractBean>) {
        if (list.size <= 0) {
            view!!.findViewById<RecyclerView>(R.id.rc_contract)?.visibility = View.GONE
            return
        }
        view!!.findViewById<RecyclerView>(R.id.rc_contract)?.visibility = View.VISIBLE

        // A new adapter is built on every load that has positions. In its dialog, choice 0 always
        // opens a BTC contract transfer, whichever row was tapped. Any other choice, including the
        // contract note entry, only closes the dialog.
        adapterHoldContract = HoldContractAssterAdapter(list)
        view!!.findViewById<RecyclerView>(R.id.rc_contract)?.layoutManager = LinearLayoutManager(context)
        adapterHoldContract?.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rc_contract) ?: return)
        adapterHoldContract?.setEmptyView(R.layout.item_new_empty)
        view!!.findViewById<RecyclerView>(R.id.rc_contract)?.adapter = adapterHoldContract
        view!!.findViewById<RecyclerView>(R.id.rc_contract)?.isNestedScrollingEnabled = false
        adapterHoldContract?.setOnItemClickListener { adapter, view, position ->
            tDialog =
                NewDialogUtils.showBottomListDialog(context!!, contractDialogList, 0, object :
                    NewDialogUtils.DialogOnclickListener {
                    override fun clickItem(data: ArrayList<String>, item: Int) {
                        if (item == 0) {
                            NewVersionTransferActivity.enter2(
                                context!!,
                                transfer_from = "transfer_contract",
                                coinSymbol = "BTC"
                            )
                        }
                        tDialog?.dismiss()
                    }
                })
        }
    }

    /**
     * Unlike the fund and OTC loads, this one shows no progress dialog. A null result is ignored,
     * so the balance views keep their previous text.
     */
    private fun getContractAccount() {
        HttpClient.instance.getAccountBalance4Contract()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<ContractAccountInfoBean>>() {
                override fun onHandleSuccess(coinResult: ArrayList<ContractAccountInfoBean>?) {
                    coinResult?.let {
                        initAdapterView(coinResult)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg!!, false)

                }
            })
    }

    /**
     * A null result is ignored and leaves the recycler as it was. An empty list reaches
     * initHoldContractAdapter and hides the recycler.
     */
    private fun holdContractList4Contract() {
        HttpClient.instance.holdContractList4Contract()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<HoldContractBean>>() {
                override fun onHandleSuccess(data: ArrayList<HoldContractBean>?) {
                    data?.let {
                        initHoldContractAdapter(it)

                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)

                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg!!, false)
                }
            })
    }


    /**
     * The keys written here must match the ones onCreate reads. "param_index" selects the mode,
     * and it must be one of "bibi", "fabi" or "contract" for anything to load.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: Int, index: String) =
            NewVersionAssetDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param_index", index)
                    putInt("param2", param2)
                }
            }
    }

}
