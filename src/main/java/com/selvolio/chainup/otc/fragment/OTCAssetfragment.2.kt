/*
 * Shows one asset list picked by the "param_index" argument: "bibi", "fabi", "bibao" or
 * "contract". Each onResume clears all list state and, if the user is logged in, requests the
 * matching account data through HttpClient on the io scheduler, with results handled on the main
 * thread. A success handler calls an initView overload, which splits the coins into a full list
 * and a non-zero list, copies one of them into the displayed list according to the hide-zero flag,
 * and binds a new adapter to rv_fund_otc. After that, the hide toggle and the search box refill or
 * filter that displayed list, and adapters return filter results through FilterListener callbacks.
 * Contract mode starts two requests that fill rc_contract and rv_fund_otc.
 */
package com.selvolio.chainup.otc.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositAssetBean
import com.selvolio.chainup.bean.OTCAssetBean
import com.selvolio.chainup.bean.TradingBean
import com.selvolio.chainup.bean.fund.AccountFundCoinMapBean
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.otc.activity.MyAssetActivity
import com.selvolio.chainup.otc.activity.OTCOrdersActivity
import com.selvolio.chainup.otc.activity.OTCTransferActivity
import com.selvolio.chainup.otc.adapter.OTCAssetAdapter
import com.selvolio.chainup.otc.adapter.OTCFundAdapter
import com.selvolio.chainup.treaty.ContractTranferActivity
import com.selvolio.chainup.treaty.HistoryTradingActivity
import com.selvolio.chainup.treaty.adapter.ContractAssterAdapter
import com.selvolio.chainup.treaty.adapter.HoldContractAssterAdapter
import com.selvolio.chainup.treaty.bean.ContractAccountInfoBean
import com.selvolio.chainup.treaty.bean.HoldContractBean
import com.selvolio.chainup.ui.adapter.AssetBibaoAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_my_asset.*

import org.greenrobot.eventbus.EventBus

/**
 * Each asset kind uses three lists: every coin from the last response, only the coins with a
 * non-zero total, and the displayed list. The adapter is built from the displayed list, and the
 * code refills that list with clear/addAll before calling notifyDataSetChanged.
 */
class OTCAssetfragment : Fragment() {

    private var param1: String? = null
    private var param2: Int = 0
    /**
     * Chooses the branch in every when block. A null value or any other string takes initView's
     * else branch and makes onResume fetch nothing.
     */
    private var param_index: String? = null //bibi:币币资产 fabi:法币资产 bibao:压币资产 contract:合约资产
    var fragments = ArrayList<Fragment>(2)
    var tabTitles: ArrayList<String> = ArrayList()

    /**
     * Set by initAdapterView to the first contract entry's quoteSymbol, or to "" when that symbol
     * is null.
     */
    var symbol = ""
    /**
     * When true, the displayed lists hold only entries whose total is non-zero. onResume reads it
     * from SymbolManager, and every toggle saves it back.
     */
    private var isLittleAssetsShow: Boolean = false //是否隐藏0资产
    /**
     * Latest responses, stored by the success handlers only when non-null and exposed through the
     * plain getters and setters below.
     */
    private var accountInfo: AccountInfo? = null
    private var accountInfo4OTC: OTCAssetBean? = null
    private var accountInfo4Deposit: DepositAssetBean? = null
    //币币的adapter
    private var adapter4Fund: OTCFundAdapter? = null

    //法币的adapter
    private var adapter4Asset: OTCAssetAdapter? = null

    private var adapterContract: ContractAssterAdapter? = null
    private var adapterHoldContract: HoldContractAssterAdapter? = null

    //压币的adapter
    private var adapter4Bibao: AssetBibaoAdapter? = null

    /**
     * Full and non-zero source lists. The initView overloads only append to them, so onResume must
     * clear them before each new fetch.
     */
    var nolittleBalanceList4OTC: ArrayList<OTCAssetBean.CoinMap> = ArrayList()
    var balanceList4OTC: ArrayList<OTCAssetBean.CoinMap> = ArrayList()
    var nolittleBalanceList: ArrayList<AccountFundCoinMapBean> = ArrayList()
    var balancelist: ArrayList<AccountFundCoinMapBean> = ArrayList()

    var nolittleBalanceList4Deposit: ArrayList<DepositAssetBean.DepositCoinMap> = ArrayList()
    var balanceList4Deposit: ArrayList<DepositAssetBean.DepositCoinMap> = ArrayList()
    /**
     * Displayed lists. Each is refilled from its full or non-zero source, or from an adapter
     * filter result, and never appended to directly.
     */
    var list4OTC: ArrayList<OTCAssetBean.CoinMap> = ArrayList()
    var list4Deposit: ArrayList<DepositAssetBean.DepositCoinMap> = ArrayList()
    var listFund: ArrayList<AccountFundCoinMapBean> = ArrayList()

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * bibi：币币
         * fabi：法币
         * bibao：压币
         * contract：合约
         */
        private const val ARG_PARAM_INDEX = "param_index"

        // Puts the arguments in the fragment's Bundle, which the framework restores with the
        // fragment; onCreate reads them back.
        @JvmStatic
        fun newInstance(param1: String, param2: Int,index:String) =
            OTCAssetfragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM_INDEX, index)
                    putInt(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * With no arguments, the fields keep their defaults (null, 0), so no asset-kind branch matches
     * later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param_index = it.getString(ARG_PARAM_INDEX)
            param2 = it.getInt(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_asset, container, false)
    }

    /**
     * Runs after onCreateView, so the synthetic view references used by setSelectClick and
     * initView() already point to the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setSelectClick()
        initView()
    }

    /**
     * 根据资产类型初始化布局
     */

    fun initView() {
        // Only shows or hides rows. Data and adapters are set up later from onResume's request
        // callbacks.
        when(param_index){
            "bibao" -> {
                // INVISIBLE hides the order-manager entry but keeps its space in the layout,
                // unlike the GONE used elsewhere.
                fragment_my_asset_order_manager_line.visibility = View.INVISIBLE
                fragment_my_asset_order_manager.visibility = View.INVISIBLE
                ll_trust_record_layout.visibility = View.GONE
            }
            "contract" -> {
                fragment_my_asset_order_layout.visibility = View.GONE
                et_search_layout.visibility = View.GONE
                ll_trust_record_layout.visibility = View.VISIBLE

            }
            else -> {
                ll_trust_record_layout.visibility = View.GONE
            }
        }
    }

    /**
     * 设置点击事件
     */
    fun setSelectClick() {
        // Opens trade history. The row carrying this button is visible only in contract mode, or
        // once initHoldContractAdapter gets a non-empty list.
        iv_trust_record.setOnClickListener {
            HistoryTradingActivity.enter2(context!!)
        }

        // Flips the hide-zero flag, saves it so the next onResume restores it, and reapplies it to
        // all three displayed lists.
        fragment_my_asset_order_hide.setOnClickListener {
            isLittleAssetsShow = !isLittleAssetsShow
            SymbolManager.getInstance().saveAssetState(isLittleAssetsShow)
            hideLittleAssets()
        }

        // Only the "fabi" case acts; "bibi", "bibao" and any other value do nothing on click.
        fragment_my_asset_order_manager.setOnClickListener {
            when(param_index){
                "bibi" -> {
                }
                "fabi" -> {
                    OTCOrdersActivity.enter2(activity!!)
                }
                "bibao" -> {
                }
            }
        }


        // The search box drives the displayed list. Contract mode has no case here because
        // initView() hides the search row there.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Cleared text skips the adapter filter and restores the displayed list straight
                // from the non-zero list or the full list, depending on the hide flag.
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
                        "bibao" -> {
                            if (isLittleAssetsShow) {
                                list4Deposit.clear()
                                list4Deposit.addAll(nolittleBalanceList4Deposit)
                                adapter4Bibao?.notifyDataSetChanged()
                            } else {
                                list4Deposit.clear()
                                list4Deposit.addAll(balanceList4Deposit)
                                adapter4Bibao?.notifyDataSetChanged()
                            }
                        }
                    }
                } else {
                    // Non-empty text goes to the adapter's filter. The result comes back through
                    // the FilterListener registered in the initView overloads or in
                    // hideLittleAssets, which replaces the displayed list.
                    when (param_index) {
                        "bibi" -> {
                            adapter4Fund?.filter?.filter(s)
                        }
                        "fabi" -> {
                                adapter4Asset?.filter?.filter(s)
                        }
                        "bibao" -> {
                            adapter4Bibao?.filter?.filter(s)
                        }
                    }
                }
            }
        })
    }


    /**
     * Refills all three displayed lists whatever param_index is. Adapters that were never created
     * for this instance are skipped by the safe calls, and any search text already entered stops
     * applying, because the lists are reset from their sources.
     */
    fun hideLittleAssets() {
        if (isLittleAssetsShow) {
            listFund.clear()
            listFund.addAll(nolittleBalanceList)
            adapter4Fund?.notifyDataSetChanged()

            list4OTC.clear()
            list4OTC.addAll(nolittleBalanceList4OTC)
            adapter4Asset?.notifyDataSetChanged()
            list4Deposit.clear()
            list4Deposit.addAll(nolittleBalanceList4Deposit)
            adapter4Bibao?.notifyDataSetChanged()
        } else {
            listFund.clear()
            listFund.addAll(balancelist)
            adapter4Fund?.notifyDataSetChanged()

            list4OTC.clear()
            list4OTC.addAll(balanceList4OTC)
            adapter4Asset?.notifyDataSetChanged()
            list4Deposit.clear()
            list4Deposit.addAll(balanceList4Deposit)
            adapter4Bibao?.notifyDataSetChanged()
        }
        // Registers the same listeners the initView overloads set: each filter result replaces the
        // displayed list and refreshes its adapter.
        adapter4Fund?.setListener(object : OTCFundAdapter.FilterListener {
            override fun getFilterData(list: List<AccountFundCoinMapBean>) {
                listFund.clear()
                listFund.addAll(list)
                adapter4Fund?.notifyDataSetChanged()
            }
        })
        adapter4Asset?.setListener(object : OTCAssetAdapter.FilterListener {
            override fun getFilterData(list: ArrayList<OTCAssetBean.CoinMap>) {
                list4OTC.clear()
                list4OTC.addAll(list)
                adapter4Asset?.notifyDataSetChanged()
            }
        })

        adapter4Bibao?.setListener(object : AssetBibaoAdapter.FilterListener {
            override fun getFilterData(list: ArrayList<DepositAssetBean.DepositCoinMap>) {
                list4Deposit.clear()
                list4Deposit.addAll(list)
                adapter4Bibao?.notifyDataSetChanged()
            }
        })

    }

    /**
     * The checkbox is set from the saved flag before any data arrives, so the flag that initView
     * later reads matches what is shown.
     */
    override fun onResume() {
        super.onResume()
        isLittleAssetsShow = SymbolManager.getInstance().getAssetState()
        fragment_my_asset_order_hide.isChecked = isLittleAssetsShow

        // Clearing here matters because the initView overloads only append. Without it, a second
        // resume with two coins would leave four entries in each source list.
        nolittleBalanceList.clear()
        balancelist.clear()
        nolittleBalanceList4OTC.clear()
        balanceList4OTC.clear()
        listFund.clear()
        list4OTC.clear()

        nolittleBalanceList4Deposit.clear()
        balanceList4Deposit.clear()
        list4Deposit.clear()


        // When the user is not logged in, no request is made and every list stays empty.
        if (LoginManager.getInstance().isLogined()) {
            when (param_index) {
                "bibi" -> getAccountBalance()
                "fabi" -> getAccountBalance4OTC()
                "bibao" -> getDepositAccount()
                "contract" -> {
                    getContractAccount()
                    holdContractList4Contract()
                }
            }

        }

    }

    /**
     * Plain accessors. Setting a value does not rebind any RecyclerView or refresh a list.
     */
    fun getAccountInfo4OTC(): OTCAssetBean? {
        return accountInfo4OTC
    }

    fun setAccountInfo4OTC(accountInfo4OTC: OTCAssetBean?) {
        this.accountInfo4OTC = accountInfo4OTC
    }

    fun getAccountInfo4Deposit(): DepositAssetBean? {
        return accountInfo4Deposit
    }

    fun setAccountInfo4Deposit(accountInfo4Deposit: DepositAssetBean?) {
        this.accountInfo4Deposit = accountInfo4Deposit
    }

    fun getAccountInfo(): AccountInfo? {
        return accountInfo
    }

    fun setAccountInfo(accountInfo: AccountInfo?) {
        this.accountInfo = accountInfo
    }

    fun getAdapter4Fund(): OTCFundAdapter? {
        return adapter4Fund
    }

    fun setAdapter4Fund(adapter4Fund: OTCFundAdapter?) {
        this.adapter4Fund = adapter4Fund
    }

    fun getAdapter4Asset(): OTCAssetAdapter? {
        return adapter4Asset
    }

    fun setAdapter4Asset(adapter4Asset: OTCAssetAdapter?) {
        this.adapter4Asset = adapter4Asset
    }

    fun getAdapter4Bibao(): AssetBibaoAdapter? {
        return adapter4Bibao
    }

    fun setAdapter4Bibao(adapter4Bibao: AssetBibaoAdapter?) {
        this.adapter4Bibao = adapter4Bibao
    }

    fun getAdapterContract(): ContractAssterAdapter? {
        return adapterContract
    }

    fun setAdapterContract(adapterContract: ContractAssterAdapter?) {
        this.adapterContract = adapterContract
    }
    fun getAdapterHoldContract(): HoldContractAssterAdapter? {
        return adapterHoldContract
    }

    fun setAdapterHoldContract(adapterHoldContract: HoldContractAssterAdapter?) {
        this.adapterHoldContract = adapterHoldContract
    }

    /**
     * 初始化法币adapter
     */
    fun initView(accountInfo4OTC: OTCAssetBean) {
        // Stops before touching any list if the host activity is finishing or destroyed, or if the
        // fragment is detached.
        if (activity?.isFinishing!! || activity?.isDestroyed!! || !isAdded) {
            return
        }
        if (null == accountInfo4OTC.allCoinMap) {
            return
        }
        // Example: totals "0" and "1.5" both go into balanceList4OTC, but only "1.5" goes into
        // nolittleBalanceList4OTC; with the hide flag on, list4OTC then shows one row.
        for (coinMap in accountInfo4OTC.allCoinMap) {
            balanceList4OTC.add(coinMap)
            if (coinMap.total_balance.toDouble() != 0.toDouble()) {
                nolittleBalanceList4OTC.add(coinMap)
            }
        }
        if (isLittleAssetsShow) {
            list4OTC.addAll(nolittleBalanceList4OTC)
        } else {
            list4OTC.addAll(balanceList4OTC)
        }

        // The adapter is created before the view check. If rv_fund_otc is null, the lists and
        // adapter field are still filled, but nothing is bound.
        adapter4Asset = OTCAssetAdapter(list4OTC)
        if (rv_fund_otc == null) {
            return
        }

        rv_fund_otc?.layoutManager = LinearLayoutManager(context)
        adapter4Asset?.bindToRecyclerView(rv_fund_otc)
        adapter4Asset?.setEmptyView(R.layout.ly_empty_withdraw_address)
        rv_fund_otc?.adapter = adapter4Asset

        // The position guard drops clicks beyond the current displayed list. The coin counts as
        // open only when DataManager knows it and its otcOpen is 1; the host activity then
        // receives the symbol under "MYASSETACTIVITY_COIN" with RESULT_OK and finishes, and
        // otherwise a toast says fiat trading is not open.
        adapter4Asset?.setOnItemChildClickListener { adapter, view, position ->
            if (position >= list4OTC.size) return@setOnItemChildClickListener
            // 判断是否otc开放
            val coinBean = DataManager.getCoinByName(list4OTC[position].coinSymbol)
            if (coinBean != null && coinBean.otcOpen == 1) {
                val data = Intent()
                data.putExtra(
                    "MYASSETACTIVITY_COIN",
                    list4OTC[position].coinSymbol
                )
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            } else {
                ToastUtils.showToast("未开放法币")
            }
        }
        adapter4Asset?.setListener(object : OTCAssetAdapter.FilterListener {
            override fun getFilterData(list: ArrayList<OTCAssetBean.CoinMap>) {
                list4OTC.clear()
                list4OTC.addAll(list)
                adapter4Asset?.notifyDataSetChanged()
            }
        })
    }

    /**
     * 压币
     */
    fun initView(accountInfo: DepositAssetBean) {
        // Returns early when the host is finishing or destroyed. A null allCoinMap adds nothing.
        if (activity?.isFinishing!! || activity?.isDestroyed!!) {
            return
        }

        if (null == accountInfo.allCoinMap) {
            return
        }

        for (coinMap in accountInfo.allCoinMap) {
            balanceList4Deposit.add(coinMap)
            // totalBalance is compared as a Double directly, so only an exact 0.0 is left out of
            // the non-zero list.
            if (coinMap.totalBalance != 0.toDouble()) {
                nolittleBalanceList4Deposit.add(coinMap)
            }
        }
        if (isLittleAssetsShow) {
            list4Deposit.addAll(nolittleBalanceList4Deposit)
        } else {
            list4Deposit.addAll(balanceList4Deposit)
        }

        adapter4Bibao = AssetBibaoAdapter(list4Deposit)
        rv_fund_otc.layoutManager = LinearLayoutManager(context)
        adapter4Bibao?.bindToRecyclerView(rv_fund_otc!!)
        adapter4Bibao?.setEmptyView(R.layout.ly_empty_withdraw_address)
        rv_fund_otc?.adapter = adapter4Bibao


        // Passes the tapped coin's symbol and the current displayed deposit list to
        // OTCTransferActivity.newIntent. The guard ignores positions past that list's end.
        adapter4Bibao?.setOnItemChildClickListener { adapter, view, position ->
            if (position >= list4Deposit.size) return@setOnItemChildClickListener
            OTCTransferActivity.newIntent(context!!, list4Deposit[position].coinSymbol, list4Deposit)
        }
        adapter4Bibao?.setListener(object : AssetBibaoAdapter.FilterListener {
            override fun getFilterData(list: ArrayList<DepositAssetBean.DepositCoinMap>) {
                list4Deposit.clear()
                list4Deposit.addAll(list)
                adapter4Bibao?.notifyDataSetChanged()
            }
        })
    }


    /**
     * 初始化币币适配器
     */
    fun initView(accountInfo: AccountInfo) {
        // Returns early when the host is finishing or destroyed, when detached, or when the coin
        // map is null or empty; the lists then stay as onResume cleared them.
        if (activity?.isFinishing!! || activity?.isDestroyed!!) {
            return
        }
        if (!isAdded) {
            return
        }

        if (null == accountInfo.allCoinMap) {
            return
        }

        val allCoinMap = accountInfo.allCoinMap
        if (allCoinMap.isEmpty()) {
            return
        }

        // Map keys are coin names. Each key and its value become one AccountFundCoinMapBean, and
        // rows follow the map's iteration order. The !! relies on reading back a key taken from
        // the same map.
        for (i in allCoinMap.keys) {
            val bean = allCoinMap[i]!!
            val coinbean = AccountFundCoinMapBean(i, bean)
            balancelist.add(coinbean)
            if (coinbean.fundCoinMapBean.totalBalance.toDouble() != 0.toDouble()) {
                nolittleBalanceList.add(coinbean)
            }
        }

        if (isLittleAssetsShow) {
            listFund.addAll(nolittleBalanceList)
        } else {
            listFund.addAll(balancelist)
        }


        adapter4Fund = OTCFundAdapter(listFund)
        rv_fund_otc?.layoutManager = LinearLayoutManager(context)
        adapter4Fund?.bindToRecyclerView(rv_fund_otc!!)
        adapter4Fund?.setEmptyView(R.layout.ly_empty_withdraw_address)
        rv_fund_otc?.adapter = adapter4Fund
        // DataManager.isExistMarket gives a market symbol or an empty value for the tapped coin.
        // An empty value shows the no-trade warning; otherwise a TradingBean with code 1001 is
        // posted on EventBus, the symbol is saved with 0 as the trade symbol, and the host
        // activity finishes.
        adapter4Fund?.setOnItemChildClickListener { adapter, view, position ->
            if (position >= listFund.size) return@setOnItemChildClickListener
            val symbol =
                DataManager.isExistMarket(listFund[position].fundCoinMapBean.coinName)
            if (TextUtils.isEmpty(symbol)) {
                ToastUtils.showToast(getString(R.string.warn_no_support_trade))
                return@setOnItemChildClickListener
            }
            EventBus.getDefault().post(TradingBean(1001, "TradingBean"))
            SymbolManager.getInstance().saveTradeSymbol(symbol, 0)
            activity?.finish()
        }
        adapter4Fund?.setListener(object : OTCFundAdapter.FilterListener {
            override fun getFilterData(list: List<AccountFundCoinMapBean>) {
                listFund.clear()
                listFund.addAll(list)
                adapter4Fund?.notifyDataSetChanged()
            }
        })
    }


    /**
     * 获取法币资产
     */
    private fun getAccountBalance4OTC() {
        (activity as NewBaseActivity).showProgressDialog()
        // A progress dialog is shown before the request. On success, if the host is still a
        // NewBaseActivity, the dialog is dismissed; a null body stops there, and otherwise the
        // result is cached and the fiat list is built.
        HttpClient.instance.accountBalance4OTC()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCAssetBean?>() {
                override fun onHandleSuccess(it: OTCAssetBean?) {
                    (activity as? NewBaseActivity ?: return).cancelProgressDialog()
                    accountInfo4OTC = it ?: return
                    initView(it)
                    // Asks MyAssetActivity for further data, only after the list is built and only
                    // while the host activity is still alive.
                    if (activity != null && (!activity!!.isFinishing) && (!activity!!.isDestroyed)) {
                        (activity as MyAssetActivity).getDataForService()
                    }
                }

                // The base observer handles the error first. The dialog is then dismissed and the
                // server message is shown in a snackbar on the window's decor view.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    (activity as? NewBaseActivity ?: return).cancelProgressDialog()
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                }
            })
    }

    private fun getDepositAccount() {
        (activity as NewBaseActivity).showProgressDialog()
        // Same request pattern for deposited assets. A non-null result is cached and built with no
        // follow-up call.
        HttpClient.instance.getAccount4Deposit()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<DepositAssetBean?>() {
                override fun onHandleSuccess(it: DepositAssetBean?) {
                    (activity as? NewBaseActivity ?: return).cancelProgressDialog()
                    accountInfo4Deposit = it ?: return
                    initView(it)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    (activity as? NewBaseActivity ?: return).cancelProgressDialog()
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                }
            })
    }

    /**
     * 获取币币资产
     */
    private fun getAccountBalance() {
        (activity as NewBaseActivity).showProgressDialog()
        // Same pattern for spot balances. A non-null result is also saved through
        // SymbolManager.saveFundCoins before it is cached and displayed.
        HttpClient.instance.accountBalance()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<AccountInfo?>() {
                override fun onHandleSuccess(it: AccountInfo?) {
                    (activity as? NewBaseActivity ?: return).cancelProgressDialog()
                    if (null != it) {
                        SymbolManager.getInstance().saveFundCoins(it)
                        accountInfo = it
                        initView(it)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    (activity as? NewBaseActivity ?: return).cancelProgressDialog()
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                }
            })
    }


    /**
     * An empty list returns at once, leaving any earlier contract adapter and symbol in place. The
     * click handler indexes the list passed in, so a tap opens ContractTranferActivity only when
     * DataManager reports that coin's otcOpen as 1, and otherwise shows the not-open snackbar.
     */
    fun initAdapterView(list: ArrayList<ContractAccountInfoBean>) {
        if (list.size <= 0) return
        symbol = list[0].quoteSymbol?:""
        this.adapterContract = ContractAssterAdapter(list)
        rc_contract.layoutManager = LinearLayoutManager(context)
        adapterContract?.bindToRecyclerView(rc_contract ?: return)
        adapterContract?.setEmptyView(R.layout.ly_empty_withdraw_address)
        rc_contract?.adapter = adapterContract

        adapterContract?.setOnItemChildClickListener { adapter, view, position ->
            val coinBean = DataManager.getCoinByName(list[position].quoteSymbol ?: "")
            if(coinBean != null && coinBean.otcOpen==1){
                ContractTranferActivity.enter2(context!!,list[position].quoteSymbol ?: "")
            }else{
                DisplayUtil.showSnackBar(activity?.window?.decorView, StringUtils.getString(R.string.otc_not_open_transfer), false)
            }

        }
        rc_contract?.setNestedScrollingEnabled(false)
    }
    /**
     * In contract mode rv_fund_otc shows held positions. An empty list hides it together with the
     * record row and divider, which overrides the VISIBLE set by initView(); a non-empty list
     * shows all three and binds a new hold adapter.
     */
    fun initHoldContractAdapter(list: ArrayList<HoldContractBean>) {
        if (list.size <= 0) {
            ll_trust_record_layout.visibility = View.GONE
            line_view.visibility = View.GONE
            rv_fund_otc.visibility = View.GONE
            return
        }
        ll_trust_record_layout.visibility = View.VISIBLE
        line_view.visibility = View.VISIBLE
        rv_fund_otc.visibility = View.VISIBLE
        this.adapterHoldContract = HoldContractAssterAdapter(list)
        rv_fund_otc.layoutManager = LinearLayoutManager(context)
        adapterHoldContract?.bindToRecyclerView(rv_fund_otc ?: return)
        adapterHoldContract?.setEmptyView(R.layout.ly_empty_withdraw_address)
        rv_fund_otc?.adapter = adapterHoldContract
        rv_fund_otc?.setNestedScrollingEnabled(false)
    }
    /**
     * 获取合约资产
     */
    private fun getContractAccount() {
        // Contract balances are fetched without a progress dialog. A null body is ignored, and
        // errors only show the message in a snackbar.
        HttpClient.instance.getAccountBalance4Contract()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<ContractAccountInfoBean>?>() {
                override fun onHandleSuccess(it: ArrayList<ContractAccountInfoBean>?) {
                    if (null != it) {
                        initAdapterView(it)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                }
            })
    }
    private fun holdContractList4Contract() {
        // Held-position request, started from onResume right after the balance request. A non-null
        // result replaces the rv_fund_otc adapter.
        HttpClient.instance.holdContractList4Contract()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<HoldContractBean>?>() {
                override fun onHandleSuccess(it: ArrayList<HoldContractBean>?) {
                    if (null != it) {
                        initHoldContractAdapter(it)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                }
            })
    }

}
