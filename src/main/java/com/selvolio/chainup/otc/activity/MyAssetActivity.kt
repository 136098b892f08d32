/*
 * Shows the user's asset accounts as a horizontal row of snapping balance cards above a ViewPager
 * holding one OTCAssetfragment per account, and keeps the two in step in both directions. Spot is
 * always present, while the fiat, bibao and contract accounts appear only when PublicInfoManager
 * reports them open; assetlist, tabTitles, indexList and fragments are all built in that same
 * order, so a position means the same account in each. On every resume, a logged-in user's
 * balances are fetched as a chain of requests: spot, then each open account in turn. Each step
 * writes its card's slot and then starts the next request, and the last step redraws the cards.
 */
package com.selvolio.chainup.otc.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositAssetBean
import com.selvolio.chainup.bean.OTCAssetBean
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.adapter.OTCMyAssetHeatAdapter
import com.selvolio.chainup.otc.bean.OTCMyAssetBean
import com.selvolio.chainup.otc.fragment.OTCAssetfragment
import com.selvolio.chainup.treaty.bean.ContractAccountInfoBean
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.newi.CashFlowActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * 我的资产界面
 */
class MyAssetActivity : NewBaseActivity() {

    /**
     * One page fragment per tab, added in the same order as tabTitles and indexList.
     */
    var fragments: ArrayList<Fragment> = java.util.ArrayList(3)
    var tabTitles: ArrayList<String> = java.util.ArrayList()
    /**
     * Card data shared with OTCMyAssetHeatAdapter. Slot 0 is spot; the later slots exist only for
     * open accounts, so each balance callback works out its slot from the open flags.
     */
    var assetlist: java.util.ArrayList<OTCMyAssetBean>? = java.util.ArrayList()
    /**
     * Account keys handed to each fragment, aligned by position with tabTitles.
     */
    var indexList: ArrayList<String> = java.util.ArrayList()
    /**
     * Page the ViewPager opens on, read from the launching intent.
     */
    var chooseIndex: Int = 0
    var curPosition: Int = 0
    var adapter4Heat : OTCMyAssetHeatAdapter? = null
    /**
     * Read once in onCreate; these flags decide which slots and tabs exist and which requests the
     * balance chain makes, so they must not change afterwards.
     */
    var otcOpen = false
    var depositOpen = false
    var contractOpen = false


    companion object {
        /**
         * The context must be an Activity: it is cast to start the screen for a result under
         * MYASSETACTIVITY_CODE.
         */
        fun newIntent(context: Context, chooseIndex: Int = 0) {
            val mIntent = Intent(context, MyAssetActivity::class.java)
            mIntent.putExtra(CHOOSE_INDEX, chooseIndex)
            (context as Activity).startActivityForResult(mIntent, MYASSETACTIVITY_CODE)
        }

        /**
         * Plain launch with no extra, so the pager opens on page 0 and no result is expected.
         */
        fun enter2(context: Context) {
            context.startActivity(Intent(context, MyAssetActivity::class.java))
        }

        const val CHOOSE_INDEX = "choose_index"
        const val BIBI_INDEX = "bibi"
        const val FABI_INDEX = "fabi"
        const val BIBAO_INDEX = "bibao"
        const val CONTRACT_INDEX = "contract"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_asset)
        setContext(this@MyAssetActivity)
        // Runs before initView, which uses chooseIndex as the starting page.
        getData()
        // The flags must be set before assetlist and initView, because both decide from them which
        // accounts to include.
        otcOpen = PublicInfoManager.isOTCOpen()
        depositOpen = PublicInfoManager.isDepositOpen()
        contractOpen = PublicInfoManager.isContractOpen()
        // Cards start at "0" BTC until the balance chain fills them in.
        assetlist?.add(OTCMyAssetBean(getString(R.string.otc_bibi_account), "BTC", "0"))
        if(otcOpen){
            assetlist?.add(OTCMyAssetBean(getString(R.string.otc_fabi_account), "BTC", "0"))//法币
        }
        if(depositOpen){
            assetlist?.add(OTCMyAssetBean(getString(R.string.bibao_account), "BTC", "0"))//币宝
        }
        if(contractOpen){
            assetlist?.add(OTCMyAssetBean(getString(R.string.balance_contract_account), "BTC", "0"))//合约
        }

        initView()
        setSelectClick()
    }

    fun getData() {
        // A missing extra gives page 0.
        chooseIndex = intent?.getIntExtra(CHOOSE_INDEX, 0) ?: 0
    }

    fun setSelectClick(){
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.iv_right2nd).setOnClickListener {
            CashFlowActivity.newIntent(this@MyAssetActivity)
        }
        findViewById<TextView>(R.id.tv_righttext).setOnClickListener {
            CashFlowActivity.newIntent(this@MyAssetActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        // Balances are fetched again each time the screen returns to the foreground.
        getDataForService()
    }

    fun getDataForService(){
        var instance = LoginManager.getInstance()
        // When the user is not logged in, no request is made and the cards keep their current
        // values.
        if(instance.isLogined){
            getAccountBalance()
        }
    }

    fun initView() {
        tabTitles.add(getString(R.string.otc_bibi_account))
        indexList.add(BIBI_INDEX)
        if(otcOpen){
            tabTitles.add(getString(R.string.otc_fabi_account))
            indexList.add(FABI_INDEX)
        }
        if(depositOpen){
            tabTitles.add(getString(R.string.bibao_account))
            indexList.add(BIBAO_INDEX)
        }
        if(contractOpen){
            tabTitles.add(getString(R.string.balance_contract_account))
            indexList.add(CONTRACT_INDEX)
        }


        // Example: with fiat and contract open and bibao closed, the titles are spot, fiat and
        // contract, so the fragments get indexes 0, 1 and 2 with keys bibi, fabi and contract.
        for (index in 0 until tabTitles.size) {
            fragments.add(OTCAssetfragment.newInstance(tabTitles.get(index), index, indexList.get(index)))
        }

        // The adapter is given the same list object, so changing a slot and then calling refresh
        // shows the new balance.
        adapter4Heat = OTCMyAssetHeatAdapter(assetlist!!)
        findViewById<android.support.v7.widget.RecyclerView>(R.id.activity_my_asset_rv)
                .layoutManager = LinearLayoutManager(this@MyAssetActivity, LinearLayoutManager.HORIZONTAL, false)
        findViewById<android.support.v7.widget.RecyclerView>(R.id.activity_my_asset_rv)
                .adapter = adapter4Heat
        // Snapping leaves one whole card in view after a swipe, so the first completely visible
        // position names the chosen card.
        PagerSnapHelper().attachToRecyclerView(findViewById(R.id.activity_my_asset_rv))
        findViewById<android.support.v7.widget.RecyclerView>(R.id.activity_my_asset_rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Remembers the card that is fully in view while the row scrolls.
                adapterNowPos = (findViewById<android.support.v7.widget.RecyclerView>(R.id.activity_my_asset_rv).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The pager follows the cards only once the row has come to rest, not on every
                // scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    findViewById<ViewPager>(R.id.vp_otc_asset).setCurrentItem(adapterNowPos)
                }
            }
            // State held by this listener object: the last fully visible card position.
            var adapterNowPos: Int = 0
        })


        var adapter = MarketPageAdapter(supportFragmentManager, tabTitles.toMutableList(), fragments)
        findViewById<ViewPager>(R.id.vp_otc_asset).adapter = adapter
        findViewById<ViewPager>(R.id.vp_otc_asset).setCurrentItem(chooseIndex)
        // Keeps every account page alive, so switching tabs does not rebuild the fragments.
        findViewById<ViewPager>(R.id.vp_otc_asset).offscreenPageLimit = tabTitles.size
        findViewById<ViewPager>(R.id.vp_otc_asset).addOnPageChangeListener(object : android.support.v4.view.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }


            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Scrolls the card row to match the page, the reverse of the card-to-pager sync.
            override fun onPageSelected(position: Int) {
                curPosition = position
                findViewById<android.support.v7.widget.RecyclerView>(R.id.activity_my_asset_rv).smoothScrollToPosition(position)
            }

        })
    }

    fun refresh(){
        // Redraws every card from assetlist; the balance chain calls it as its final step.
        adapter4Heat?.notifyDataSetChanged()
    }

    /**
     * Runs only when fiat is open. Spot always holds slot 0, so fiat is slot 1. Next it fetches
     * bibao or contract if open, or else redraws.
     */
    private fun getAccountBalance4OTC() {
        val httpClient = HttpClient.getInstance()
        httpClient.accountBalance4OTC()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<OTCAssetBean>() {
                    override fun onHandleSuccess(t: OTCAssetBean?) {
                        // A null payload stops the chain here without a redraw.
                        if (t != null) {
                            assetlist?.get(1)?.totalBalance = t.totalBalance
                            assetlist?.get(1)?.totalBalanceSymbol = t.totalBalanceSymbol
                            if(depositOpen){
                                getDepositAccount()
                            }else if(contractOpen){
                                getContractAccount()
                            }else{
                                refresh()
                            }
                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        // On error the chain stops, so the later accounts keep their earlier
                        // values.
                        ToastUtils.showToast(msg)
                    }
                })
    }
    /**
     * First link of the balance chain. It stores the spot totals in slot 0 and then calls the
     * first open account's request in the order fiat, bibao, contract.
     */
    private fun getAccountBalance() {
        var httpClient = HttpClient.getInstance()
        httpClient.accountBalance()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<AccountInfo>() {
                    override fun onHandleSuccess(t: AccountInfo?) {
                        if (t != null) {
                            // The coin list is also handed to SymbolManager before the card is
                            // updated.
                            SymbolManager.getInstance().saveFundCoins(t)
                            assetlist?.get(0)?.totalBalance = t.totalBalance
                            assetlist?.get(0)?.totalBalanceSymbol = t.totalBalanceSymbol
                            if(otcOpen){
                                getAccountBalance4OTC()
                            }else if(depositOpen){
                                getDepositAccount()
                            }else if(contractOpen){
                                getContractAccount()
                            }else{
                                refresh()
                            }
                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(msg)
                    }
                })
    }
    /**
     * Fills the bibao card and then either fetches the contract account or redraws.
     */
    private fun getDepositAccount() {
        var httpClient = HttpClient.getInstance()
        httpClient.getAccount4Deposit()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<DepositAssetBean>() {
                    override fun onHandleSuccess(t: DepositAssetBean?) {
                        if (t == null) return
                        // Bibao sits after fiat when fiat is open (slot 2), otherwise directly
                        // after spot (slot 1).
                        if(otcOpen){
                            assetlist?.get(2)?.totalBalance = t?.totalBalance!!
                            assetlist?.get(2)?.totalBalanceSymbol = t.totalBalanceSymbol
                        }else{
                            assetlist?.get(1)?.totalBalance = t?.totalBalance!!
                            assetlist?.get(1)?.totalBalanceSymbol = t.totalBalanceSymbol
                        }
                        if(contractOpen){
                            getContractAccount()
                        }else{
                            refresh()
                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(msg)
                    }
                })
    }
    /**
     * Last link of the chain. It shows the first contract entry's margin, with an empty symbol
     * when quoteSymbol is null.
     */
    private fun getContractAccount() {
        HttpClient.getInstance().getAccountBalance4Contract()//合约
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<java.util.ArrayList<ContractAccountInfoBean>>() {
                    override fun onHandleSuccess(t: java.util.ArrayList<ContractAccountInfoBean>?) {
                        if (t != null && t.isNotEmpty()) {
                            // Contract is the last slot: 3 when fiat and bibao are both open, 2
                            // when only one of them is open, and 1 when neither is.
                            if(otcOpen&&depositOpen){
                                assetlist?.get(3)?.totalBalance = t[0].margin.toString()
                                assetlist?.get(3)?.totalBalanceSymbol = t[0].quoteSymbol?:""
                            }else if(otcOpen||depositOpen){
                                assetlist?.get(2)?.totalBalance = t[0].margin.toString()
                                assetlist?.get(2)?.totalBalanceSymbol = t[0].quoteSymbol?:""
                            }else{
                                assetlist?.get(1)?.totalBalance = t[0].margin.toString()
                                assetlist?.get(1)?.totalBalanceSymbol = t[0].quoteSymbol?:""
                            }
                        }
                        // Redraws even when the list is null or empty, so the earlier accounts'
                        // values are still shown.
                        refresh()
                    }
                })
    }

}
