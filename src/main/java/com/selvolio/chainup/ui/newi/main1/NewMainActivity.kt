/*
 * Hosts the app's main bottom-tab screen, swapping one fragment per tab inside a single container,
 * plus a side drawer that shows either market search pages or a live-priced contract list. The tab
 * titles and the fragments are built in the same order from the same OTC and contract switches in
 * PublicInfoManager, so a tab index is also an index into fragmentList. Other screens drive the
 * tabs through the companion LiveData objects, EventBus TradingBean events and activity results. A
 * WebSocket opened in onCreate subscribes to a ticker per contract, writes incoming prices into
 * the shared ContractBean objects and refreshes the drawer adapter on the UI thread. Each resume
 * refreshes the user profile, sends the login token and checks for an app update.
 */
package com.selvolio.chainup.ui.newi.main1

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.timmy.tdialog.listener.OnViewClickListener
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.AppUpdateBean
import com.selvolio.chainup.bean.TradingBean
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.Contract2PublicInfoManager
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.activity.asset.NewVersionMyAssetFragment
import com.selvolio.chainup.new_version.adapter.SelectContractAdapter
import com.selvolio.chainup.new_version.fragment.CVCTradeFragment
import com.selvolio.chainup.new_version.fragment.ContractFragment
import com.selvolio.chainup.new_version.fragment.NewVersionHomepageFragment
import com.selvolio.chainup.new_version.fragment.NewVersionMarketFragment
import com.selvolio.chainup.new_version.fragment.NewVersionOTCTradingFragment
import com.selvolio.chainup.new_version.fragment.SearchCoinFragment
import com.selvolio.chainup.new_version.fragment.SearchLikesFragment
import com.selvolio.chainup.new_version.utils.ColorUtil
import com.selvolio.chainup.new_version.utils.SoftKeyboardUtils
import com.selvolio.chainup.otc.bean.OTCEventBus4AssetBean
import com.selvolio.chainup.treaty.bean.ContractBean
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.ui.newi.PublicInfoReturnListener
import com.selvolio.chainup.ui.newi.PublicInfoReturnObserver
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.ServiceUtils
import com.selvolio.chainup.util.UIUtils
import com.selvolio.chainup.util.UpdateHelper
import com.selvolio.chainup.util.WsLinkUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URI
import java.nio.ByteBuffer

import kotlinx.android.synthetic.main.activity_new_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject

/**
 * The four tab layouts come from the two switches: both on gives home, market, trade, OTC,
 * contract; OTC only gives home, market, trade, OTC, assets; contract only gives home, market,
 * trade, contract, assets; neither gives home, market, trade, assets. The asset tab is therefore
 * at index 4, at index 4, nowhere, or at index 3, and the index checks in switchFragment,
 * setAssetPosition and the tab listener follow these layouts.
 */
class NewMainActivity:NewBaseActivity() {
    /**
     * Index of the selected tab, which is also the index into fragmentList that switchFragment
     * reads.
     */
    var curPosition = 0
    var fragmentManager: FragmentManager? = null
    /**
     * Holds the tab fragments in tab order; it has to match tabList entry for entry, or a tab
     * shows the wrong fragment or the casts in switchFragment fail.
     */
    var fragmentList = ArrayList<Fragment>()
    /**
     * Records each fragment switchFragment has already added, so the same fragment is not added to
     * the container a second time.
     */
    var selectFragmentList = ArrayList<Fragment>()
    val homePageFragment = NewVersionHomepageFragment()
    val marketFragment = NewVersionMarketFragment.newInstance()
    val tradeFragment = CVCTradeFragment()
    val otcHomePageFragment = NewVersionOTCTradingFragment()
    val contractFragment = ContractFragment()
    val assetFragment = NewVersionMyAssetFragment()
    /**
     * Starts as a bare Fragment that is never added, so the first hide in switchFragment targets
     * nothing on screen; after that it is the fragment currently shown.
     */
    private var mCurFragment: Fragment = Fragment()
    var tabList: ArrayList<AHBottomNavigationItem> = arrayListOf()
    /**
     * Asset sub-page requested through setAssetPosition; -1 means none is pending, and
     * switchFragment resets it to -1 once the asset fragment has received it.
     */
    var chooseIndex = -1
    private var coinType: String = ""
    private var titles = mutableListOf<String>()
    private val fragments = arrayListOf<Fragment>()
    private lateinit var mSocketClient: WebSocketClient
    /**
     * Read once when the activity is built; these same bean objects are shown by the drawer
     * adapter and updated in place by handleData.
     */
    val contractList = Contract2PublicInfoManager.getAllContracts()
    /**
     * Time of the last back press that showed the exit toast; 0 means the first press always
     * counts as more than 2000 ms ago.
     */
    private var exitTime: Long = 0
    lateinit var adapter: SelectContractAdapter
    /**
     * Companion LiveData objects belong to the class and not to one instance, so any code can post
     * to them; each one is observed with this activity as lifecycle owner, so a value is only
     * delivered while the screen is active.
     */
    companion object {
        var liveData4SearchCoin = MutableLiveData<String>()
        var liveData4Position = MutableLiveData<Int>()
        var liveData2Account = MutableLiveData<Int>()
        var liveData = MutableLiveData<Boolean>()
        var loginLiveData = MutableLiveData<Boolean>()
    }
    /**
     * The order here matters: the contract adapter has to exist before the socket can deliver
     * ticks to handleData, and initFragments has to fill fragmentList before initView calls
     * switchFragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_main)
        // Creates the lateinit adapter that handleData refreshes; the socket is only opened after
        // this call.
        selectContractList()
        initSocket()
        initTab()
        val startTime = System.currentTimeMillis()
        Log.d(TAG, "=====0.00015:${System.currentTimeMillis() - startTime}=======")
        ly_drawer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        Log.d(TAG, "*******&&&&&&&&&******${PublicInfoManager.isOTCOpen()}")
        fragmentManager = supportFragmentManager

        // Builds the tab entries using the same four-way branch as initFragments; a change to one
        // branch has to be mirrored in the other.
        tabList = arrayListOf()
        tabList.add(AHBottomNavigationItem(getString(R.string.mainTab_text_home), R.drawable.bg_homepage_tab))
        tabList.add(AHBottomNavigationItem(getString(R.string.mainTab_text_market), R.drawable.bg_market_tab))
        tabList.add(AHBottomNavigationItem(getString(R.string.mainTab_text_transaction), R.drawable.bg_trade_tab))
        if (PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {
            tabList.add(AHBottomNavigationItem(getString(R.string.mainTab_text_otc), R.drawable.bg_otc_tab))
            tabList.add(AHBottomNavigationItem(getString(R.string.journalAccount_text_contract), R.drawable.bg_contract_tab))
        } else if (PublicInfoManager.isOTCOpen() && !PublicInfoManager.isContractOpen()) {
            tabList.add(AHBottomNavigationItem(getString(R.string.mainTab_text_otc), R.drawable.bg_otc_tab))
            tabList.add(AHBottomNavigationItem(getString(R.string.mainTab_text_assets), R.drawable.bg_asset_tab))
        } else if (!PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {
            tabList.add(AHBottomNavigationItem(getString(R.string.journalAccount_text_contract), R.drawable.bg_contract_tab))
            tabList.add(AHBottomNavigationItem(getString(R.string.mainTab_text_assets), R.drawable.bg_asset_tab))
        } else {
            tabList.add(AHBottomNavigationItem(getString(R.string.mainTab_text_assets), R.drawable.bg_asset_tab))
        }

        // Registers for TradingBean events handled in onMessageEvent; the isRegistered guard
        // avoids the exception EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        bottom_navigation_bar_container?.accentColor
        bottom_navigation_bar_container?.isForceTint = true
        // Another screen can post a tab index here to switch tabs; the callback flag makes the tab
        // listener run, so the switch goes through switchFragment.
        liveData4Position.observe(this, Observer<Int>{
            bottom_navigation_bar_container?.setCurrentItem(it!!, true)
        })
        // A null value falls back to asset sub-page 0.
        liveData2Account.observe(this, Observer<Int>{
            setAssetPosition(it ?: 0)
        })
        // true shows the market search box, tabs and pager in the drawer; false hides them and
        // shows the contract list instead, rebuilding its adapter from contractList.
        liveData.observe(this, Observer<Boolean> {
            if(it == true){
                et_search?.visibility=View.VISIBLE
                tl_market?.visibility=View.VISIBLE
                vp_market?.visibility=View.VISIBLE
                rv_contract.visibility=View.GONE
            }else{
                et_search?.visibility=View.GONE
                tl_market?.visibility=View.GONE
                vp_market?.visibility=View.GONE
                rv_contract.visibility=View.VISIBLE
                selectContractList()
            }
        })

        initFragments()
        initView()

        enter2Service()

    }


    /**
     * Starts RefreshRateService unless it already runs; the running check goes by the class-name
     * string, so that string has to match the service's full class name.
     */
    private fun enter2Service() {
        val mIntent = Intent(this, RefreshRateService::class.java)
        if (!ServiceUtils.isServiceRunning(this, "com.selvolio.chainup.ui.newi.main1.RefreshRateService")) {
            startService(mIntent)
        }
    }

    /**
     * Fills fragmentList in the same order as tabList in onCreate, using the same OTC and contract
     * branches.
     */
    private fun initFragments() {
        fragmentList.add(homePageFragment)
        fragmentList.add(marketFragment)
        fragmentList.add(tradeFragment)
        if (PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {
            fragmentList.add(otcHomePageFragment)
            fragmentList.add(contractFragment)

        } else if (PublicInfoManager.isOTCOpen() && !PublicInfoManager.isContractOpen()) {
            fragmentList.add(otcHomePageFragment)
            fragmentList.add(assetFragment)
        } else if (!PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {
            fragmentList.add(contractFragment)
            fragmentList.add(assetFragment)
        } else {
            fragmentList.add(assetFragment)
        }
        if (PublicInfoManager.isContractOpen()) {
        }


    }

    /**
     * Runs on every return to the screen, so the profile, token call and update check are repeated
     * each time the user comes back.
     */
    override fun onResume() {
        super.onResume()
        Log.e("testuser", getString(R.string.applicationId))
        if (SoftKeyboardUtils.isSoftShowing(this)) {
            SoftKeyboardUtils.hideSystemSoftKeyboard(this)
        }
        loginToken(LoginManager.getInstance().getToken())

        getUserInfo()
        checkAppUpdate()
    }

    /**
     * Fetches the server's latest version on an IO thread and handles the reply on the main
     * thread, where the dialog can be shown.
     */
    private fun checkAppUpdate() {
        HttpClient.instance.let {
            it.getAppVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<AppUpdateBean>() {
                    override fun onHandleSuccess(t: AppUpdateBean?) {
                        t?.run {
                            Log.d(TAG, "====检查更新：=======$t")
                            // Shows the dialog only when the server build is newer and is not the
                            // build the user last dismissed with cancel; for example, local 10,
                            // server 12 and saved 12 shows nothing, while saved 11 shows the
                            // dialog.
                            if (UpdateHelper.getLocalVersion(this@NewMainActivity) < build && SymbolManager.getInstance().getForceUpdate() != build) {
                                showUpdateDialog(t)
                            }
                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        Log.d(TAG, "======error:==$code:msg+$msg")
                    }
                })
        }
    }

    /**
     * Shows the fragment for curPosition: the first visit hides the current one and adds the new
     * one to the container under its class name, later visits just hide and show, and the asset
     * and home fragments get refresh calls on repeat visits.
     */
    private fun switchFragment() {
        val mNewFragment = fragmentList.get(curPosition)
        val transaction = fragmentManager?.beginTransaction()
        // isAdded is false on a first visit; the selectFragmentList check keeps a fragment whose
        // add transaction is still pending from being added twice.
        if (!mNewFragment.isAdded) {
            if (!selectFragmentList.contains(mNewFragment)) {
                fragmentManager?.beginTransaction()?.remove(mNewFragment)?.commitAllowingStateLoss()
                selectFragmentList.add(mNewFragment)
                transaction?.hide(mCurFragment)?.add(R.id.fragment_container, mNewFragment, mNewFragment.javaClass.name)
                    ?.commitAllowingStateLoss()
            }

        } else {
            // Uses commitAllowingStateLoss so a switch that happens after the state has been saved
            // does not throw.
            transaction?.hide(mCurFragment)?.show(mNewFragment)?.commitAllowingStateLoss()

            // Index 0 is always the homepage in every layout, which makes this cast hold.
            if (curPosition == 0) {
                (mNewFragment as NewVersionHomepageFragment).refresh4Asset()
            }


            // These index checks pick out the asset tab per layout; in the OTC-and-contract layout
            // there is no asset tab, so nothing is refreshed.
            if (PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {

            } else if (PublicInfoManager.isOTCOpen() && !PublicInfoManager.isContractOpen()) {
                if (curPosition == 4) {
                    (mNewFragment as NewVersionMyAssetFragment).refresh4Homepage()
                }

            } else if (!PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {
                if (curPosition == 4) {
                    (mNewFragment as NewVersionMyAssetFragment).refresh4Homepage()
                }
            } else {
                if (curPosition == 3) {
                    (mNewFragment as NewVersionMyAssetFragment).refresh4Homepage()
                }
            }

        }

        // Recorded before the sub-page is applied so the next switch hides this fragment.
        mCurFragment = mNewFragment
        // Passes any pending chooseIndex to the asset fragment and clears it, so only the switch
        // that setAssetPosition caused opens that sub-page.
        if (PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {

        } else if (PublicInfoManager.isOTCOpen() && !PublicInfoManager.isContractOpen()) {
            if (curPosition == 4) {
                (mNewFragment as NewVersionMyAssetFragment).setCurrentItem(chooseIndex)
                chooseIndex = -1
            }

        } else if (!PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {
            if (curPosition == 4) {
                (mNewFragment as NewVersionMyAssetFragment).setCurrentItem(chooseIndex)
                chooseIndex = -1
            }

        } else {
            if (curPosition == 3) {
                (mNewFragment as NewVersionMyAssetFragment).setCurrentItem(chooseIndex)
                chooseIndex = -1
            }
        }


    }

    /**
     * Stores the sub-page and selects the asset tab with the callback flag, so the tab listener
     * calls switchFragment, which applies chooseIndex; in the OTC-and-contract layout there is no
     * asset tab, so only chooseIndex is set.
     */
    fun setAssetPosition(position: Int) {
        chooseIndex = position
        if (PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {

        } else if (PublicInfoManager.isOTCOpen() && !PublicInfoManager.isContractOpen()) {
            bottom_navigation_bar_container?.setCurrentItem(4, true)
        } else if (!PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()) {
            bottom_navigation_bar_container?.setCurrentItem(4, true)
        } else {
            bottom_navigation_bar_container?.setCurrentItem(3, true)
        }

    }

    /**
     * Sets up the search box, the bottom bar, the first fragment, the tab listener and a
     * public-info observer; it relies on tabList and fragmentList already being filled.
     */
    fun initView() {

        et_search?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke posts the full query text for the search fragments to read.
                liveData4SearchCoin.postValue(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        bottom_navigation_bar_container.addItems(tabList)
        bottom_navigation_bar_container.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
        bottom_navigation_bar_container.setTitleTextSizeInSp(10f, 10f)
        // Marks curPosition as selected before the listener is attached, so the explicit
        // switchFragment call below is what shows the first fragment.
        bottom_navigation_bar_container.setCurrentItem(curPosition, true)
        bottom_navigation_bar_container.setDefaultBackgroundResource(R.color.tabbar_color)
        bottom_navigation_bar_container.setItemDisableColor(ColorUtil.getColor(R.color.normal_text_color))
        switchFragment()
        bottom_navigation_bar_container.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {
            // Returning false leaves the selection unchanged; the login check only applies to the
            // index that holds the asset tab in the current layout.
            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
                curPosition = position
                Log.d(TAG, "====cur-pos=====$curPosition")
                when (curPosition) {
                    0 -> {
                        switchFragment()
                    }
                    1 -> {
                        switchFragment()
                    }
                    2 -> {
                        switchFragment()
                    }
                    3 -> {
                        // Index 3 is the asset tab only when neither OTC nor contract is enabled,
                        // so only that layout asks for a login here.
                        if (!PublicInfoManager.isOTCOpen() && !PublicInfoManager.isContractOpen()) {
                            if(!LoginManager.checkLogin(this@NewMainActivity,true)){
                               return false
                            }
                        }
                        switchFragment()
                    }
                    // Index 4 is the asset tab when exactly one of OTC or contract is enabled;
                    // when both are, index 4 is the contract tab and opens without a login check.
                    4 -> {
                        val mNoOtcAndHasContract =
                            !PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen()
                        val mNoContractAndHasOTc =
                            PublicInfoManager.isOTCOpen() && !PublicInfoManager.isContractOpen()
                        if (mNoContractAndHasOTc || mNoOtcAndHasContract) {
                            if(!LoginManager.checkLogin(this@NewMainActivity,true)){
                                return false
                            }
                        }
                        switchFragment()
                    }

                }


                return true
            }

        })
        PublicInfoReturnObserver.instance.addObserver(object : PublicInfoReturnListener {
            override fun dataReturned() {
            }

        })
    }

    /**
     * Each known request code is handled on RESULT_OK, and at the end every attached fragment gets
     * the same result, because results meant for the fragments arrive here first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            getUserInfo()
        }
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            bottom_navigation_bar_container.setCurrentItem(2, true)
            EventBus.getDefault().post(TradingBean(1, "kline"))

        }

        // Switches to tab 2 and posts the coin chosen on the asset screen 200 ms later, so the
        // event is sent after the tab change.
        if (requestCode == 2298 && resultCode == Activity.RESULT_OK) {
            val coin_type = data?.getStringExtra("MYASSETACTIVITY_COIN") ?: ""
            coinType = coin_type
            bottom_navigation_bar_container.setCurrentItem(2, true)
            Handler().postDelayed(
                object : Runnable {
                    override fun run() {
                        EventBus.getDefault().post(OTCEventBus4AssetBean(coinType, true))
                    }
                }, 200
            )
        }
        if (requestCode == 1125 && resultCode == Activity.RESULT_OK) {
            val coin_type = data?.getStringExtra("selected_coin") ?: ""
            coinType = coin_type
            EventBus.getDefault().post(OTCEventBus4AssetBean(coinType, true))
        }
        // If data is null the index falls back to 0; if the cur_index extra is missing it falls
        // back to 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 8888) {
            changeItem(data?.getIntExtra("cur_index", 1)
                ?: 0, data?.getBooleanExtra("cur_type", false) ?: false)

        }
        // Passes the result to every fragment in the manager, including hidden ones, so each
        // fragment has to check the request code itself.
        val fragmentManager1 = supportFragmentManager
        for (fragment in fragmentManager1.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Only runs when logged in; on success the profile is stored through LoginManager, and errors
     * are only logged.
     */
    private fun getUserInfo() {
        if (LoginManager.getInstance().isLogined) {
            HttpClient.instance.let {
                it.getUserInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetObserver<UserInfoData>() {
                        override fun onHandleSuccess(t: UserInfoData?) {
                            t?.run {
                                Log.d(TAG, "=====userInfo:=====${t}")
                                LoginManager.getInstance().saveUserData(t)
                            }
                        }

                        override fun onHandleError(code: Int, msg: String?) {
                            super.onHandleError(code, msg)
                            Log.d(TAG, "=====userInfo:=====${msg}")
                        }
                    })
            }
        }
    }

    /**
     * EventBus keeps a reference to every registered subscriber, so unregistering here releases
     * this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // the contract beans are shared: a socket left open would take the next main screen's ticks
        mSocketClient.close()
    }

    /**
     * Leaving out the super call means the framework saves no bundle for this activity or its
     * fragments; the annotation silences the lint check that asks for the super call.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle?) {
    }


    /**
     * Builds an update dialog at 0.8 of the screen width that stays open when tapped outside;
     * confirm opens the download link in a viewer activity.
     */
    private fun showUpdateDialog(bean: AppUpdateBean) {
        TDialog.Builder(supportFragmentManager)
            .setLayoutRes(R.layout.dialog_update)
            .setScreenWidthAspect(this, 0.8f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.8f)
            .setCancelableOutside(false)
            .setOnBindViewListener(object : OnBindViewListener {
                override fun bindView(viewHolder: BindViewHolder?) {
                    viewHolder?.setText(R.id.tv_title, title)
                    viewHolder?.setText(R.id.tv_content, bean.content)
                    // With force set to 1 the cancel button is hidden, so the dialog can only be
                    // left through confirm.
                    if (bean.force == 1) {
                        viewHolder?.getView<View>(R.id.btn_cancel)?.visibility=View.GONE
                    }else{
                        viewHolder?.getView<View>(R.id.btn_cancel)?.visibility=View.VISIBLE
                    }

                }

            })
            .addOnClickListener(R.id.btn_cancel, R.id.btn_confirm)
            .setOnViewClickListener(object : OnViewClickListener {
                override fun onViewClick(viewHolder: BindViewHolder?, view: View, tDialog: TDialog) {
                    when (view.id) {
                        // Cancel saves this build number, and checkAppUpdate then skips any later
                        // check that reports the same build.
                        R.id.btn_cancel -> {
                            tDialog.dismiss()
                            SymbolManager.getInstance().saveForceUpdate(bean.build)
                        }
                        R.id.btn_confirm -> {
                            val uri = Uri.parse(bean.downloadUrl)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                            tDialog.dismiss()
                        }


                    }
                }

            })
            .setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                    // Consumes only the back key, so back never closes the dialog while other keys
                    // pass through.
                    return keyCode == KeyEvent.KEYCODE_BACK
                }

            })
            .create()
            .show()
    }

    /**
     * Runs on the main thread because it changes the bottom bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TradingBean) {

        if (event.position == 1001) {
            bottom_navigation_bar_container.setCurrentItem(2, true)
        }
        // Index 3 is the OTC tab only when OTC is enabled; the OTC event carrying event.content is
        // posted 200 ms after the tab change.
        if (event.position == 1002) {
            bottom_navigation_bar_container.setCurrentItem(3, true)
            Handler().postDelayed(
                object : Runnable {
                    override fun run() {
                        EventBus.getDefault().post(OTCEventBus4AssetBean(event.content, true))
                    }
                }, 200
            )

        }
    }

    /**
     * Closes the open drawer first; otherwise two presses within 2000 ms are needed to leave, for
     * example presses at 10000 ms and 11500 ms exit, while a second press at 12500 ms only shows
     * the toast again.
     */
    override fun onBackPressed() {
        if (ly_drawer!=null&&ly_drawer.isDrawerOpen(GravityCompat.START)) {
            ly_drawer?.closeDrawer(GravityCompat.START)
        } else {
            if (System.currentTimeMillis() - exitTime > 2000) {
                UIUtils.showToast(getString(R.string.exit_remind))
                exitTime = System.currentTimeMillis()
            } else {
                // The stored token is cleared just before leaving, so the session is not kept
                // after an exit through this screen.
                LoginManager.getInstance().setToken("")
                super.onBackPressed()
            }

        }

    }

    /**
     * Selects the tab and then sends the event that tab needs: index 2 gets a kline TradingBean,
     * index 3 gets the OTC coin after 200 ms.
     */
    fun changeItem(index: Int, otcHomepageStatus: Boolean) {
        bottom_navigation_bar_container.setCurrentItem(index, true)
        when (index) {
            1 -> {

            }
            2 -> {
                EventBus.getDefault().post(TradingBean(1, "kline"))
            }
            3 -> {
                // With no coin chosen yet, the first OTC market from DataManager is used; this
                // reads element 0 of that list.
                if (coinType.isEmpty()) {
                    coinType = DataManager.getMarkets4OTC()[0]
                }
                Handler().postDelayed(
                    object : Runnable {
                        override fun run() {
                            EventBus.getDefault().post(OTCEventBus4AssetBean(coinType, otcHomepageStatus))
                        }
                    }, 200
                )
            }
            4 -> {

            }
        }
    }


    /**
     * Builds the drawer's market pages: the custom zone is put at position 0 if missing, page 0
     * becomes the favourites search page and each other title becomes a coin search page for that
     * market.
     */
    private fun initTab() {
        titles.clear()
        fragments.clear()
        titles = PublicInfoManager.getSortedMarkets()
        if (!titles.contains(getString(R.string.market_text_customZone))) {
            titles.add(0, getString(R.string.market_text_customZone))
        }
        Log.d(TAG, "==titles====$titles")
        for (i in 0 until titles.size) {
            if (i == 0) {
                fragments.add(SearchLikesFragment.newInstance(titles[i], i))
            } else {
                fragments.add(SearchCoinFragment.newInstance(titles[i], i))
            }

        }
        vp_market?.let {
            it.adapter = MarketPageAdapter(supportFragmentManager, titles, fragments)
            it.currentItem = 0
            // Sets the page limit to the page count, so every market page stays created while the
            // user swipes between them.
            it.offscreenPageLimit = fragments.size
            it.adapter?.notifyDataSetChanged()
        }
        tl_market?.setViewPager(vp_market)
        vp_market?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                vp_market?.currentItem = position
                // Stores the selected position in that page's own arguments bundle under
                // cur_index, which the page can read back later.
                val bundle = fragments[position].arguments
                bundle?.putInt("cur_index", position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }


        })

        // Without favourites, open the first real market tab instead of the custom zone
        if (ArrayList(LikesManager.getItems().values).isEmpty()) {
            vp_market?.currentItem = 1
        }

    }

    /**
     * Called from onCreate and whenever liveData turns false, each time creating a new adapter
     * over the same contractList objects.
     */
    private fun selectContractList() {
        adapter = SelectContractAdapter(contractList)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                ly_drawer?.closeDrawer(GravityCompat.START)

                // Tapping a contract closes the drawer, hands the bean to ContractFragment through
                // its LiveData and marks it as the current contract.
                val bean = adapter?.data?.get(position) as ContractBean
                ContractFragment.liveData4Contract.postValue(bean)
                Contract2PublicInfoManager.currentContractId(bean.id, true)
            }

        }
        rv_contract?.adapter = adapter
        rv_contract?.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(rv_contract)
        rv_contract?.setHasFixedSize(true)
        adapter.setEmptyView(R.layout.item_new_empty)
        adapter.notifyDataSetChanged()

    }

    /**
     * Socket callbacks run on the client's own thread, not the UI thread; that is why handleData
     * switches to the UI thread before it touches the adapter.
     */
    private fun initSocket() {
        mSocketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_CONTRACT_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                Log.i(TAG, "onOpen")
                // Subscriptions are sent from onOpen because send fails while the socket is not
                // connected.
                subMessage()
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i(TAG, "onClose$reason")
            }

            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                bytes?.run {
                    // Frames arrive gzip-compressed; blank text after decompression is ignored.
                    GZIPUtils.uncompressToString(this.array())?.let {
                        if (it.isNotBlank()) {
                            // Answer the server heartbeat, everything else is ticker data
                            if (it.contains("ping")) {
                                // The reply is the same text with ping replaced by pong, sent back
                                // on the same socket.
                                it.replace("ping", "pong")?.let { strDec ->
                                    Log.d(TAG, "=====lllllllllllll=======$strDec")
                                    mSocketClient.send(strDec)
                                }
                            } else {
                                handleData(it)
                            }


                        }
                    }
                }
            }

            override fun onMessage(message: String?) {
                Log.i(TAG, "onMessage")
            }

            override fun onError(ex: Exception?) {
                Log.i(TAG, "onError" + ex?.printStackTrace())
            }
        }
        mSocketClient.connect()

    }


    /**
     * Sends one 24-hour ticker subscription per contract, using the lower-case symbol; a contract
     * whose symbol is null makes the method return, so contracts after it in the list are not
     * subscribed.
     */
    public fun subMessage() {

        if (contractList.isEmpty()) return
        // Returns if the socket has not been created or is not open yet, since a send on a socket
        // that is not connected throws.
        if (!this::mSocketClient.isInitialized || !mSocketClient.isOpen) {
            return
        }
        if (contractList.isNotEmpty()) {
            for (bean in contractList) {
                try {
                    Log.d(TAG, "====线程${Thread.currentThread().name},symbol:${bean?.symbol}=====")
                    try {
                        mSocketClient.send(WsLinkUtils.tickerFor24HLink(bean.symbol?.toLowerCase() ?: return))
                    } catch (exception: WebsocketNotConnectedException) {
                        exception.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Parses a ticker message and, for each contract with a matching symbol, copies the close
     * price and the rose value into that bean; any parse error is caught and printed, so a bad
     * frame is dropped.
     */
    fun handleData(data: String) {

        try {
            val json = JSONObject(data)
            Log.d(TAG, "====json:=$json")
            if (!json.isNull("tick")) {
                // The symbol is the channel name with its prefix and suffix removed, for example
                // market_btcusdt_ticker gives btcusdt, and it is compared with bean.symbol
                // ignoring case.
                var symbol = json.getString("channel").replace("market_", "").replace("_ticker", "")
                for (bean in contractList) {
                    // Only a changed close price is written, which skips adapter refreshes for
                    // ticks that repeat the same price.
                    if (bean.symbol.equals(symbol, true) && bean.closePrice != json.getJSONObject("tick").getString("close")) {
                        Log.d(TAG, "===close:${json.getJSONObject("tick").getString("close")}====")
                        bean.closePrice = json.getJSONObject("tick").getString("close")
                        bean.rose = json.getJSONObject("tick").getDouble("rose")
                        // The adapter is refreshed on the UI thread because this runs on the
                        // socket thread.
                        runOnUiThread {
                            adapter.notifyDataSetChanged()
                        }
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Sends the login token to the server only when the applicationId resource equals one specific
     * package name and the token is not empty; the reply is not used.
     */
    fun loginToken(token: String = "") {

        if (getString(R.string.applicationId) == "com.chainup.exchange.bikicoin" && token.length > 0) {
            HttpClient.instance.let {
                it.loginInformation(token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetObserver<Any>() {
                        override fun onHandleSuccess(t: Any?) {

                        }

                        override fun onHandleError(code: Int, msg: String?) {
                            super.onHandleError(code, msg)
                        }
                    })
            }
        }
    }

}
