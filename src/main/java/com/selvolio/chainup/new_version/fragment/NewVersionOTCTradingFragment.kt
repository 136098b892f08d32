/*
 * Keeps the search criteria (coin, side, amount and screening choices) in fields and sends all of
 * them to mainSearch whenever one changes: a coin tab, the buy or sell button, the amount field, a
 * screening result or an EventBus event. searchCount numbers the requests so that late answers to
 * older searches are ignored, and each accepted answer replaces list, which the adapter shares.
 * When the user is logged in, the user data and payment methods are fetched again on each resume,
 * and trade reads them to decide which gate dialog, if any, stops a trade. The EventBus
 * registration made in initData lasts until onDestroy.
 */
package com.selvolio.chainup.new_version.fragment

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import com.selvolio.chainup.R
import com.selvolio.chainup.base.LazyLoadBaseFragment
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.bean.otc.OTCCommdityBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.activity.personalCenter.RealNameCertificationActivity
import com.selvolio.chainup.new_version.adapter.NewOTCTradingAdapter
import com.selvolio.chainup.new_version.dialog.NewDialogUtils
import com.selvolio.chainup.new_version.dialog.OTCTradingNickAndPaymentBindListener
import com.selvolio.chainup.new_version.dialog.OTCTradingNickAndPaymentClickListener
import com.selvolio.chainup.new_version.dialog.OTCTradingNickSecurityBindListener
import com.selvolio.chainup.new_version.dialog.OTCTradingNickSecurityClickListener
import com.selvolio.chainup.new_version.dialog.OTCTradingPermissionsBindListener
import com.selvolio.chainup.new_version.dialog.OTCTradingPermissionsClickListener
import com.selvolio.chainup.new_version.dialog.OTCTradingSecurityBindListener
import com.selvolio.chainup.new_version.dialog.OTCTradingSecurityClickListener
import com.selvolio.chainup.new_version.view.OTCAdvertisingListener
import com.selvolio.chainup.otc.activity.BuyActivity
import com.selvolio.chainup.otc.activity.OTCFundsPwdActivity
import com.selvolio.chainup.otc.activity.OTCScreeningActivity
import com.selvolio.chainup.otc.activity.OTC_REQUEST_CODE
import com.selvolio.chainup.otc.activity.PaymentMethodActivity
import com.selvolio.chainup.otc.activity.SellActivity
import com.selvolio.chainup.otc.bean.OTCEventBus4AssetBean
import com.selvolio.chainup.otc.bean.PaymentBean
import com.selvolio.chainup.ui.newi.SafetySettingActivity
import com.selvolio.chainup.util.ToastUtils
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.listener.OnBindViewListener
import com.timmy.tdialog.listener.OnViewClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_new_version_otc_trading.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen's OTC tab: the ads of one coin for the side the user takes (TRADING_TYPE_BUY
 * shows the sell ads), filtered by the amount typed here and by the payment, pay coin and region
 * chosen on the screening page. Before a trade the user must pass the gates of the OTCTrading
 * dialogs: verification, real name, fund password and, to sell, a payment method.
 */
class NewVersionOTCTradingFragment : LazyLoadBaseFragment() {

    /**
     * The selected coin tab's text; it stays empty until initCoins or an event sets it, and search
     * sends nothing while it is empty.
     */
    var coin = ""
    var side = TRADING_TYPE_BUY
    var payment = ""
    var payCoin = ""
    var numberCode = ""
    var amount = ""
    /** Whether the user has a payment method to be paid to. */
    var paymentStatus = false
    var coins = ArrayList<String>()
    val list = ArrayList<OTCCommdityBean.AdvertListBean>()
    var adapter: NewOTCTradingAdapter? = null

    override fun setLayoutId(): Int = R.layout.fragment_new_version_otc_trading

    override fun initData() {
        // Guarded because EventBus throws when the same subscriber is registered a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initView() {
        // The adapter gets coin as it is now; each accepted search answer updates it through
        // setCoinName.
        adapter = NewOTCTradingAdapter(list, coin, object : OTCAdvertisingListener {
            override fun setOTCClick(item: OTCCommdityBean.AdvertListBean) {
                trade(item)
            }
        })
        rv_otc_trading.layoutManager = LinearLayoutManager(context)
        adapter?.bindToRecyclerView(rv_otc_trading)
        adapter?.setEmptyView(R.layout.ly_empty_withdraw_address)
        // The tabs are added before the listener, so selecting the initial tab starts no search;
        // onFragmentResume makes the first one.
        initCoins()
        tl_otc_coin.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                coin = tab?.text?.toString() ?: ""
                search()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        tv_otc_buy.setOnClickListener { changeSide(TRADING_TYPE_BUY) }
        tv_otc_sell.setOnClickListener { changeSide(TRADING_TYPE_SELL) }
        iv_otc_screening.setOnClickListener { OTCScreeningActivity.newIntent(activity!!) }
        // Every edit searches anew, and searchCount discards answers to the earlier edits.
        et_otc_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                amount = s?.toString()?.trim() ?: ""
                search()
            }
        })
        tv_otc_buy.isSelected = true
    }

    /**
     * The coin tabs, once the public info has given the OTC coins; the default OTC coin is chosen
     * first.
     */
    private fun initCoins() {
        // Runs until the OTC coins are known: while getMarkets4OTC gives an empty list, no tabs
        // are added and onFragmentResume tries again.
        if (coins.isNotEmpty()) return
        coins = DataManager.getMarkets4OTC()
        // A coin already set, for example by an event that came before the tabs existed, is kept
        // and its tab selected. Otherwise, with coins A and B and a default of C, the coin becomes
        // A; with no coins it stays empty.
        if (coin.isEmpty()) {
            val default = PublicInfoManager.instance.getDefaultCoin()
            coin = if (coins.contains(default)) default else coins.firstOrNull() ?: ""
        }
        for (c in coins) {
            tl_otc_coin.addTab(tl_otc_coin.newTab().setText(c), c == coin)
        }
    }

    override fun onFragmentResume(firstResume: Boolean) {
        initCoins()
        search()
        // User data is refreshed only for a logged-in user, and trade reads it on each tap.
        if (LoginManager.getInstance().isLogined) {
            getUserInfo()
        }
    }

    fun changeSide(side: String) {
        this.side = side
        tv_otc_buy.isSelected = side == TRADING_TYPE_BUY
        tv_otc_sell.isSelected = side == TRADING_TYPE_SELL
        search()
    }

    /**
     * Shows a coin from elsewhere in the app (an asset's OTC button), buyorsell true on the buy
     * side.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OTCEventBus4AssetBean) {
        // An empty coin keeps the current one; a coin that is not among the tabs is still stored,
        // but no tab is selected for it.
        if (event.coin.isNotEmpty()) {
            coin = event.coin
            val index = coins.indexOf(coin)
            // Selecting a different tab fires onTabSelected, which searches; reselecting the
            // current tab does not.
            if (index >= 0 && tl_otc_coin != null) tl_otc_coin.getTabAt(index)?.select()
        }
        // changeSide searches again, so one event can start two searches, and only the latest
        // answer is shown. Before the view exists, the side is left as it was.
        if (tv_otc_buy != null) changeSide(if (event.buyorsell) TRADING_TYPE_BUY else TRADING_TYPE_SELL)
    }

    /**
     * The screening page's choices (keys PAYMENT, PAYCOIN and NUMBERCODE); NewMainActivity hands
     * every result to its fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing extra sets its field to an empty string.
        if (requestCode == OTC_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            payment = data?.getStringExtra(PAYMENT) ?: ""
            payCoin = data?.getStringExtra(PAYCOIN) ?: ""
            numberCode = data?.getStringExtra(NUMBERCODE) ?: ""
            search()
        }
    }

    /** Counts the searches, so that only the answer to the latest one is shown. */
    private var searchCount = 0

    fun search() {
        // No coin means no request, and searchCount stays unchanged.
        if (coin.isEmpty()) return
        // Each request keeps its own number: if searches 1 and 2 are sent and 1 answers last,
        // count 1 differs from searchCount 2 and that answer is dropped.
        val count = ++searchCount
        HttpClient.instance.mainSearch(side, coin, "", payCoin, payment, "", numberCode, 20, 1, amount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCCommdityBean>() {
                override fun onHandleSuccess(t: OTCCommdityBean?) {
                    if (count != searchCount) return
                    list.clear()
                    t?.advertList?.let { list.addAll(it) }
                    adapter?.setCoinName(coin)
                    adapter?.notifyDataSetChanged()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // super runs for every error, but only the latest search empties the list and
                    // shows the toast.
                    if (count != searchCount) return
                    list.clear()
                    adapter?.notifyDataSetChanged()
                    ToastUtils.showToast(msg)
                }
            })
    }

    /**
     * The user's current data and payment methods, which the gates read.
     */
    private fun getUserInfo() {
        HttpClient.instance.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<UserInfoData>() {
                override fun onHandleSuccess(t: UserInfoData?) {
                    // Stored in LoginManager, where trade reads userInfoData.
                    if (t != null) LoginManager.getInstance().saveUserData(t)
                }
            })
        HttpClient.instance.getUserPayment4OTC("1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<PaymentBean>>() {
                override fun onHandleSuccess(t: ArrayList<PaymentBean>?) {
                    // True only for a non-empty list; it starts false and keeps its last value
                    // when this request fails.
                    paymentStatus = t?.isNotEmpty() == true
                }
            })
    }

    /**
     * Opens the ad on the user's side once every gate is passed; else shows the first gate not
     * passed, whose "go to set" opens the screen that sets it.
     */
    fun trade(item: OTCCommdityBean.AdvertListBean) {
        // The gates are checked in a fixed order, and each tap shows only the first one not
        // passed. For example, a user with verification on, authLevel 1 and a nick name but
        // isCapitalPwordSet 0 sees the fund password gate.
        if (!LoginManager.checkLogin(this, true)) return
        // Without stored user data, or without an activity, the tap does nothing.
        val user = LoginManager.getInstance().userInfoData ?: return
        val context = activity ?: return
        // Blocks when neither isOpenMobileCheck nor googleStatus is 1.
        if (user.isOpenMobileCheck != 1 && user.googleStatus != 1) {
            showGate(R.layout.dialog_otc_trading_permissions, OTCTradingPermissionsBindListener(user),
                OTCTradingPermissionsClickListener(confirm { SafetySettingActivity.enter2(context) }))
            return
        }
        // One dialog covers both real name and nick name; its button leads to real-name
        // certification first, and to OTCFundsPwdActivity with 1 only once authLevel is 1.
        if (user.authLevel != 1 || user.nickName.isEmpty()) {
            showGate(R.layout.dialog_otc_trading_security, OTCTradingNickSecurityBindListener(context, user),
                OTCTradingNickSecurityClickListener(confirm { if (user.authLevel != 1) RealNameCertificationActivity.enter(context) else OTCFundsPwdActivity.enter2(context, 1) }))
            return
        }
        // Reached only after the verification, real-name and nick-name gates are passed.
        if (user.isCapitalPwordSet != 1) {
            showGate(R.layout.dialog_otc_trading_security, OTCTradingSecurityBindListener(user, paymentStatus),
                OTCTradingSecurityClickListener(confirm { OTCFundsPwdActivity.enter2(context, 1) }))
            return
        }
        // Only selling needs a payment method; paymentStatus holds the value last fetched by
        // getUserInfo.
        if (side == TRADING_TYPE_SELL && !paymentStatus) {
            showGate(R.layout.dialog_otc_trading_security, OTCTradingNickAndPaymentBindListener(context, user, !paymentStatus),
                OTCTradingNickAndPaymentClickListener(confirm { PaymentMethodActivity.enter2(context) }))
            return
        }
        // Every gate is passed, so the ad opens on the screen for the user's side.
        if (side == TRADING_TYPE_BUY) BuyActivity.enter2(context, item.advertId) else SellActivity.enter2(context, item.advertId)
    }

    /**
     * Wraps an action as the listener's sendConfirm, so each gate only states where its button
     * leads.
     */
    private fun confirm(action: () -> Unit) = object : NewDialogUtils.DialogBottomListener {
        override fun sendConfirm() {
            action()
        }
    }

    /**
     * Gate dialogs are 80% of the screen wide, centred and dimmed, and a touch outside does not
     * close them. Clicks on tv_cancel and tv_goto_set go to the given click listener.
     */
    private fun showGate(layout: Int, bind: OnBindViewListener, click: OnViewClickListener): TDialog {
        val context = activity as FragmentActivity
        return TDialog.Builder(context.supportFragmentManager)
            .setLayoutRes(layout)
            .setScreenWidthAspect(context, 0.8f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.8f)
            .setCancelableOutside(false)
            .setOnBindViewListener(bind)
            .addOnClickListener(R.id.tv_cancel, R.id.tv_goto_set)
            .setOnViewClickListener(click)
            .create()
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration made in initData.
        EventBus.getDefault().unregister(this)
    }
}
