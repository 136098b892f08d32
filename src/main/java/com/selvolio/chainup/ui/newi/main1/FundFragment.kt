/*
 * Shows the user's fund account as a list of coin balances with totals, a search box and a toggle
 * for showing zero-balance coins. Balances are fetched on resume when logged in and whenever a
 * RefreshFundBean event arrives; each successful response is saved to SymbolManager, kept in
 * accountInfo and rendered by initView. The zero-balance setting is persisted in SymbolManager and
 * re-read before each render, so the stored value, not the field, decides what is listed. Every
 * render builds a new AccountBalanceAdapter and attaches a new search watcher to it.
 */
package com.selvolio.chainup.ui.newi.main1

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.text.Editable
import android.text.TextWatcher
import android.support.v7.widget.LinearLayoutManager

import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseeFragment
import com.selvolio.chainup.bean.RefreshFundBean
import com.selvolio.chainup.bean.fund.AccountFundCoinMapBean
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.bean.fund.FundCoinInfoBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.AccountBalanceAdapter
import com.selvolio.chainup.ui.newi.CashFlowActivity
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_fund.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FundFragment : BaseeFragment() {

    val TAG = FundFragment::class.java.simpleName
    private var isPwdShow: Boolean = false


    /**
     * Local copy of SymbolManager's asset state: true lists every coin, false lists only coins
     * whose total balance is not zero.
     */
    private var isLittleAssetsShow = false
    /**
     * The first adapter is built over this list; later renders build new adapters over fresh lists
     * instead of changing this one.
     */
    var list: ArrayList<AccountFundCoinMapBean> = java.util.ArrayList()
    /**
     * Set only by a successful balance fetch, so callers check isInitialized before reading it.
     */
    lateinit var accountInfo: AccountInfo

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mAdapter = AccountBalanceAdapter(list)
        this.rv_fund.layoutManager = LinearLayoutManager(context)
        mAdapter.bindToRecyclerView(this@FundFragment.rv_fund)
        mAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        this.rv_fund.adapter = mAdapter
        // onViewCreated can run again when the view is recreated, and EventBus rejects registering
        // the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initOnClickListener()
        isLittleAssetsShow = (SymbolManager.getInstance().getAssetState())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.e("shengong", ":" + isVisibleToUser)
    }

    override fun onResume() {
        super.onResume()
        isLittleAssetsShow = (SymbolManager.getInstance().getAssetState())
        Log.d(TAG, "============onResume=====")
        // The balance is requested only when checkLogin returns true.
        if (LoginManager.checkLogin(this, false)) {

            getAccountBalance()
        }
        Log.d(TAG, "========isLittleAssetsShow()==1=====" + isLittleAssetsShow)
        // Runs before the fetch answers, so hideLittleAssets redraws the list from the previous
        // accountInfo until initView renders the new one.
        initOnClickListener()
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_fund
    }


    private fun initOnClickListener() {

        this.btn_order_manager_layout.setOnClickListener {
        }

        // Both this button and the icon below open CashFlowActivity.
        this.btn_cash_flow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(activity, CashFlowActivity::class.java)
                startActivity(intent)
            }
        })

        this.im_cash_flow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(activity, CashFlowActivity::class.java)
                startActivity(intent)
            }
        })

        this.iv_hide_assets.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both calls receive the state from before the flip on the next line.
                Utils.isShowAssets(this@FundFragment.isPwdShow, this@FundFragment.iv_hide_assets, this@FundFragment.tv_assets, "")
                Utils.isShowAssets(this@FundFragment.isPwdShow, this@FundFragment.iv_hide_assets, this@FundFragment.tv_assets_rmb, "")
                this@FundFragment.isPwdShow = !this@FundFragment.isPwdShow
            }
        })

        hideLittleAssets()
        this.ly_hide_little_assets.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The new state is saved first because hideLittleAssets re-reads it from
                // SymbolManager rather than using this field.
                isLittleAssetsShow = isLittleAssetsShow.not()
                SymbolManager.getInstance().saveAssetState(isLittleAssetsShow)
                hideLittleAssets()

            }
        })

    }

    /**
     * When zero balances are hidden it builds a filtered, unsorted list here; otherwise it defers
     * to initView, which also refreshes the totals.
     */
    private fun hideLittleAssets() {
        isLittleAssetsShow = (SymbolManager.getInstance().getAssetState())
        if (!isLittleAssetsShow) {
            this.iv_hide_little_assets.setImageResource(R.mipmap.ic_hide_pwd)
            // Before the first successful fetch there is nothing to list, so only the icon
            // changes.
            if (!this::accountInfo.isInitialized || this.accountInfo == null) {
                return
            }
            val mapLists = this.accountInfo.allCoinMap
            if (mapLists.isEmpty()) return
            val keys: MutableSet<String> = mapLists.keys
            val values: MutableCollection<FundCoinInfoBean> = mapLists.values
            var list = java.util.ArrayList<AccountFundCoinMapBean>()

            keys.forEach {
                AccountFundCoinMapBean.create(it, mapLists[it]!!).apply {
                    // The balance is compared as a double: "0.00000000" gives 0.0 and is skipped,
                    // "0.5" is kept.
                    if (fundCoinMapBean.totalBalance.toDouble() == 0.0) {

                    } else {
                        list.add(this)
                    }
                }

            }

            val mAdapter = AccountBalanceAdapter(list)
            this.rv_fund.layoutManager = LinearLayoutManager(context)
            mAdapter.bindToRecyclerView(this@FundFragment.rv_fund)
            mAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
            this.rv_fund.adapter = mAdapter
            // The adapter's filter hands its result back through this listener, which swaps it in
            // as the shown data.
            mAdapter.setListener(object : AccountBalanceAdapter.FilterListener {
                override fun getFilterData(mList: MutableList<AccountFundCoinMapBean>?) {
                    mAdapter.setNewData(mList)
                }

            })
            this.et_search.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each keystroke filters the current adapter; if the adapter has no filter the
                    // call is skipped.
                    mAdapter.filter?.filter(s)
                }
            })
        } else {
            this.iv_hide_little_assets.setImageResource(R.mipmap.ic_show_pwd)
            initView()
        }
    }

    /**
     * 初始化views
     */
    fun initView() {

        // Skips rendering until a balance response has arrived.
        if (!this::accountInfo.isInitialized || this.accountInfo == null) {
            return
        }
        tv_all_assets_title?.let {
            // Builds the title as the label followed by the symbol in brackets, e.g. symbol BTC
            // gives "label(BTC)".
            it.text = getString(R.string.total_assets_valuation) + "(" + this.accountInfo.totalBalanceSymbol + ")"

        }
        tv_assets?.let {
            it.text = this.accountInfo.totalBalance
        }
        tv_assets_rmb?.let {
            // Converts the total into CNY through RateManager using the account's balance symbol.
            it.text = RateManager.getCNYByCoinName(this.accountInfo.totalBalanceSymbol, this.accountInfo.totalBalance)
        }

        var list: ArrayList<AccountFundCoinMapBean> = java.util.ArrayList()
        val mapLists = this.accountInfo.allCoinMap
        // With no coins, the totals are still shown but the list and its adapter are left as they
        // were.
        if (mapLists.isEmpty()) return
        val keys: MutableSet<String> = mapLists.keys
        keys.forEach {
            Log.d(TAG, "===key::======" + it)
        }
        val values: MutableCollection<FundCoinInfoBean> = mapLists.values

        keys.forEach {
            AccountFundCoinMapBean.create(it, mapLists[it]!!).apply {
                // Same rule as hideLittleAssets: every coin when zero balances are shown,
                // otherwise only coins whose balance parses to a non-zero double.
                if (isLittleAssetsShow) {
                    list.add(this)
                } else {
                    if (fundCoinMapBean.totalBalance.toDouble() == 0.0) {

                    } else {
                        list.add(this)
                    }
                }
            }


        }

        // Stops if the list view is gone, as can happen when the response lands after the view is
        // destroyed.
        this@FundFragment.rv_fund ?: return

        // Orders rows by each coin's sort value ascending (3, 1, 2 becomes 1, 2, 3); sortedBy is
        // stable, so equal values keep the map's order.
        val sortedList = list.sortedBy {
            it.fundCoinMapBean.sort
        }

        val mAdapter = AccountBalanceAdapter(sortedList)
        this.rv_fund.layoutManager = LinearLayoutManager(context)
        mAdapter.bindToRecyclerView(this@FundFragment.rv_fund)
        mAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        this.rv_fund.adapter = mAdapter
        mAdapter.setListener(object : AccountBalanceAdapter.FilterListener {
            override fun getFilterData(mList: MutableList<AccountFundCoinMapBean>?) {
                mAdapter.setNewData(mList)
            }

        })

        // Another watcher is added on each render, bound to the adapter created just above.
        this.et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d(TAG, "=========" + (mAdapter == null) + (mAdapter.filter == null))

                // 输入的内容变化的监听

                mAdapter.filter?.filter(s)
            }
        })


    }


    /**
     * newInstance returns a fragment with no arguments; all data comes from the fetch.
     */
    companion object {
        const val RECHANGE = 0;
        const val WITHDRAW = 1;
        const val TRADE = 2;

        @JvmStatic
        fun newInstance() = FundFragment()
    }

    /**
     * Delivered on the main thread; any posted RefreshFundBean triggers a refetch, without the
     * login check that onResume makes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshFundBean) {
        Log.d(TAG, "=========name:" + event)
        getAccountBalance()
    }

    private fun getAccountBalance() {
        // The request runs on the io scheduler and its result is observed on the main thread so
        // initView can touch views.
        HttpClient.instance.accountBalance().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<AccountInfo>() {
                    override fun onHandleSuccess(bean: AccountInfo?) {
                        // A null bean throws here, before anything is saved or shown; otherwise
                        // the coins are stored before the screen is redrawn.
                        SymbolManager.getInstance().saveFundCoins(bean!!)
                        Log.d(TAG, "=====资金账户信息：=====" + bean.toString())
                        accountInfo = bean
                        initView()
                    }

                    // On failure the message is shown as a toast and the previous accountInfo and
                    // list stay on screen.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(msg)
                        Log.d(TAG, "=======资金账户信息：=====" + msg.toString())
                    }
                })
    }

}
