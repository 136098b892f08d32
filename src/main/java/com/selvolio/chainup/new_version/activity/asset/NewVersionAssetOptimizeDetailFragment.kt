/*
 * Asset page for one account, chosen by the param_index argument given to newInstance. onResume
 * reloads when the user is logged in: bibi loads the spot balance, fabi the OTC balance, and
 * contract the contract account and held positions. The spot and OTC responses fill full lists,
 * balancelist and balanceList4OTC. showList copies the matching rows into the lists the adapter
 * shows, listFund and list4OTC, filtered by the hide-zero flag and the search text; held contracts
 * go straight into list4Contract. Each response checks isAdded before touching views.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.timmy.tdialog.TDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.OTCAssetBean
import com.selvolio.chainup.bean.fund.AccountFundCoinMapBean
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.treaty.bean.ContractAccountInfoBean
import com.selvolio.chainup.treaty.bean.HoldContractBean
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * One page of the asset tab, for the account named by "param_index": "bibi" (spot), "fabi" (OTC)
 * or "contract". It shows the account's total and its coins; the row taps are handled by the
 * NewVersionAssetOptimizeDetailFragment* listeners beside it.
 */
class NewVersionAssetOptimizeDetailFragment : Fragment() {

    var tDialog: TDialog? = null
    /**
     * These three lists are empty until onActivityCreated fills them from string resources, so
     * reading them earlier gives an empty list.
     */
    var bibiDialogList = arrayListOf<String>()
    var otcDialogList = arrayListOf<String>()
    var contractDialogList = arrayListOf<String>()

    /**
     * Full spot list from the last response; listFund holds the shown, filtered part.
     */
    var balancelist = arrayListOf<AccountFundCoinMapBean>()
    var listFund = arrayListOf<AccountFundCoinMapBean>()
    /**
     * Full OTC list from the last response; list4OTC holds the shown, filtered part.
     */
    var balanceList4OTC = arrayListOf<OTCAssetBean.CoinMap>()
    var list4OTC = arrayListOf<OTCAssetBean.CoinMap>()
    var list4Contract = arrayListOf<HoldContractBean>()
    var paramIndex: String? = null
    /**
     * Whether zero balances are hidden. refreshViewData and hideLittleAssets read it from
     * SymbolManager's assetState.
     */
    private var isLittleAssetsShow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paramIndex = arguments?.getString("param_index")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_version_asset_optimize_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bibiDialogList = arrayListOf(
            getString(R.string.assets_action_chargeCoin),
            getString(R.string.assets_action_transfer),
            getString(R.string.assets_action_transaction),
            getString(R.string.assets_action_withdraw)
        )
        otcDialogList = arrayListOf(getString(R.string.assets_action_transfer), getString(R.string.assets_action_transaction))
        contractDialogList = arrayListOf(getString(R.string.assets_action_transfer), getString(R.string.assets_action_contractNote))
        view!!.findViewById<RecyclerView>(R.id.rc_asset).layoutManager = LinearLayoutManager(context)
        // The adapter is given the shown list for this page's account, so later refills only need
        // notifyDataSetChanged. An unknown or null index falls back to listFund.
        view!!.findViewById<RecyclerView>(R.id.rc_asset).adapter = AssetRowAdapter(
            when (paramIndex) {
                "fabi" -> list4OTC
                "contract" -> list4Contract
                else -> listFund
            }
        )
        // Row taps are wired for fabi and bibi only; contract rows get no item click listener.
        if (paramIndex == "fabi") {
            (view!!.findViewById<RecyclerView>(R.id.rc_asset).adapter as AssetRowAdapter)
                .setOnItemClickListener(NewVersionAssetOptimizeDetailFragmentOtcItemClickListener(this))
        }
        if (paramIndex == "bibi") {
            (view!!.findViewById<RecyclerView>(R.id.rc_asset).adapter as AssetRowAdapter)
                .setOnItemClickListener(NewVersionAssetOptimizeDetailFragmentBiBiItemClickListener(this))
        }
        view!!.findViewById<View>(R.id.fragment_my_asset_order_hide).setOnClickListener(NewVersionAssetOptimizeDetailFragmentSelectClickListener)
        view!!.findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke refilters both shown lists from the full lists, and no request
                // is sent.
                showList()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onResume() {
        super.onResume()
        // Logged-out users get no reload, and the views keep what they showed.
        if (LoginManager.getInstance().isLogined()) {
            refreshViewData()
        }
    }

    /**
     * Shows the list again with the stored hide-small-balances choice.
     */
    fun hideLittleAssets() {
        isLittleAssetsShow = SymbolManager.getInstance().assetState
        // The flag is stored even when there is no view, so the next showList uses it.
        if (view == null) return
        view!!.findViewById<CheckBox>(R.id.fragment_my_asset_order_hide).isChecked = isLittleAssetsShow
        showList()
    }

    /**
     * Fills the shown lists from the loaded ones: without zero balances when the box is checked,
     * and only the coins whose name holds the search text.
     */
    fun showList() {
        // Search text is trimmed and lowercased. With no search view or no text, the filter lets
        // every name through.
        val search = view?.findViewById<EditText>(R.id.et_search)?.text?.toString()?.trim()?.toLowerCase() ?: ""
        listFund.clear()
        // A row passes when zero balances are shown or its total is not 0, and when its key
        // contains the search text. For example, with the box checked and the search eth, a key
        // ETH with total 0.5 is kept, and one with total 0 is dropped.
        listFund.addAll(balancelist.filter {
            (!isLittleAssetsShow || it.fundCoinMapBean.totalBalance.toDouble() != 0.0) && it.key.toLowerCase().contains(search)
        })
        // Both the spot and the OTC lists are refiltered each time, whichever page this is.
        list4OTC.clear()
        list4OTC.addAll(balanceList4OTC.filter {
            (!isLittleAssetsShow || it.total_balance.toDouble() != 0.0) && it.coinSymbol.toLowerCase().contains(search)
        })
        // list4Contract is not changed here; only the notify reaches the contract page.
        view?.findViewById<RecyclerView>(R.id.rc_asset)?.adapter?.notifyDataSetChanged()
    }

    fun refreshViewData() {
        isLittleAssetsShow = SymbolManager.getInstance().assetState
        view!!.findViewById<CheckBox>(R.id.fragment_my_asset_order_hide).isChecked = isLittleAssetsShow
        // The search bar is hidden on the contract page, whose rows showList does not filter.
        view!!.findViewById<View>(R.id.ll_search).visibility = if (paramIndex == "contract") View.GONE else View.VISIBLE
        if (!LoginManager.getInstance().isLogined()) return
        when (paramIndex) {
            "bibi" -> getAccountBalance()
            "fabi" -> getAccountBalance4OTC()
            "contract" -> {
                // The total and the positions load as two separate requests, which can finish in
                // either order.
                getContractAccount()
                holdContractList4Contract()
            }
        }
    }

    /**
     * Shows an amount, or the hidden-amount mark when showAssetStatus is set (the adapters read it as "hidden").
     */
    private fun showTotal(total: String, symbol: String) {
        val textView = view?.findViewById<TextView>(R.id.tv_total_balance) ?: return
        // The total is formatted by showSNormal and then shown or hidden according to
        // showAssetStatus.
        textView.text = "${BigDecimalUtils.showSNormal(total)} $symbol"
        Utils.isShowForAdapterAssets(PublicInfoManager.getInstance().showAssetStatus, textView)
    }

    private fun getAccountBalance() {
        HttpClient.instance.accountBalance()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<AccountInfo>() {
                override fun onHandleSuccess(t: AccountInfo?) {
                    if (t == null || !isAdded) return
                    // The spot response is also handed to SymbolManager before the lists are
                    // built.
                    SymbolManager.getInstance().saveFundCoins(t)
                    balancelist.clear()
                    // One row per map entry, carrying the map key, which is what the search
                    // matches against.
                    t.allCoinMap.forEach { (key, bean) -> balancelist.add(AccountFundCoinMapBean(key, bean)) }
                    showTotal(t.totalBalance, t.totalBalanceSymbol)
                    showList()
                }
            })
    }

    private fun getAccountBalance4OTC() {
        HttpClient.instance.accountBalance4OTC()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCAssetBean>() {
                override fun onHandleSuccess(t: OTCAssetBean?) {
                    if (t == null || !isAdded) return
                    balanceList4OTC.clear()
                    // Replaced wholesale, then filtered into list4OTC by showList.
                    balanceList4OTC.addAll(t.allCoinMap)
                    showTotal(t.totalBalance, t.totalBalanceSymbol)
                    showList()
                }
            })
    }

    private fun getContractAccount() {
        HttpClient.instance.getAccountBalance4Contract()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<ContractAccountInfoBean>>() {
                override fun onHandleSuccess(t: ArrayList<ContractAccountInfoBean>?) {
                    if (t == null || t.isEmpty() || !isAdded) return
                    // Only the first contract account is shown. A missing balance shows 0, and a
                    // missing symbol shows nothing after the number.
                    showTotal(t[0].canUseBalance ?: "0", t[0].quoteSymbol ?: "")
                }
            })
    }

    private fun holdContractList4Contract() {
        HttpClient.instance.holdContractList4Contract()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<HoldContractBean>>() {
                override fun onHandleSuccess(t: ArrayList<HoldContractBean>?) {
                    if (t == null || !isAdded) return
                    list4Contract.clear()
                    // Held contracts are not filtered by the search or by the hide-zero box.
                    list4Contract.addAll(t)
                    view?.findViewById<RecyclerView>(R.id.rc_asset)?.adapter?.notifyDataSetChanged()
                }
            })
    }

    /**
     * A coin row: name, available and frozen amounts (hidden when the user hides amounts); a held
     * contract shows its name, volume and unrealised result.
     */
    class AssetRowAdapter(data: List<Any>) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_asset_coin, data) {
        override fun convert(helper: BaseViewHolder, item: Any) {
            // One layout serves all three accounts; for a held contract, the two balance texts
            // show its volume and unrealised amount.
            when (item) {
                is AccountFundCoinMapBean -> {
                    helper.setText(R.id.tv_coin_name, item.fundCoinMapBean.coinName)
                    helper.setText(R.id.tv_normal_balance, BigDecimalUtils.showSNormal(item.fundCoinMapBean.normalBalance))
                    helper.setText(R.id.tv_lock_balance, BigDecimalUtils.showSNormal(item.fundCoinMapBean.lockBalance))
                }
                is OTCAssetBean.CoinMap -> {
                    helper.setText(R.id.tv_coin_name, item.coinSymbol)
                    helper.setText(R.id.tv_normal_balance, BigDecimalUtils.showSNormal(item.normal))
                    helper.setText(R.id.tv_lock_balance, BigDecimalUtils.showSNormal(item.lock))
                }
                is HoldContractBean -> {
                    helper.setText(R.id.tv_coin_name, item.contractName)
                    helper.setText(R.id.tv_normal_balance, item.volume.toString())
                    helper.setText(R.id.tv_lock_balance, item.unrealisedAmount.toString())
                }
            }
            // Read for every row that is bound, so a changed showAssetStatus appears after the
            // next notify.
            val isHidden = PublicInfoManager.getInstance().showAssetStatus
            Utils.isShowForAdapterAssets(isHidden, helper.getView(R.id.tv_normal_balance))
            Utils.isShowForAdapterAssets(isHidden, helper.getView(R.id.tv_lock_balance))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(index: String) = NewVersionAssetOptimizeDetailFragment().apply {
            // The index is read back in onCreate. Without arguments, paramIndex stays null, no
            // request is sent and the adapter shows listFund.
            arguments = Bundle().apply { putString("param_index", index) }
        }
    }
}
