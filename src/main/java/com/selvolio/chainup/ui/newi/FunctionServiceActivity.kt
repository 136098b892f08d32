/*
 * Shows a list of service entries handed in by the caller and opens the one that is tapped.
 * Entries with an httpUrl open in ItemDetailActivity. All other entries split nativeUrl at "?" and
 * pass the parts to enter2Native, which runs login, certification and OTC checks before it starts
 * a screen. newActivity starts this screen for a result with SERVICE_CODE. When a tapped entry
 * targets a main tab, returnNewMain sends the tab index and a flag back to the caller as the
 * result and closes this screen.
 */
package com.selvolio.chainup.ui.newi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.newhomepage.HomepageIndexBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.new_version.activity.MarketDetail4Activity
import com.selvolio.chainup.new_version.fragment.CVCTradeFragment
import com.selvolio.chainup.otc.activity.MyAssetActivity
import com.selvolio.chainup.otc.activity.OTCFundsPwdActivity
import com.selvolio.chainup.otc.activity.OTCOrdersActivity
import com.selvolio.chainup.otc.activity.OTCTransferActivity
import com.selvolio.chainup.otc.activity.PaymentMethodActivity
import com.selvolio.chainup.ui.adapter.NewHomePageServiceAdapter
import com.selvolio.chainup.ui.newi.main1.PersonalInfoActivity
import com.selvolio.chainup.util.NewHomePageUtils
import com.selvolio.chainup.util.ToastUtils
import kotlinx.android.synthetic.main.activity_function_service.*

class FunctionServiceActivity : NewBaseActivity() {
    // Stays null until initView builds it, so setOnClick attaches a listener only when it runs
    // after initView.
    var adapter: NewHomePageServiceAdapter? = null

    // The click handler reads this list by adapter position. initView fills it from the same list
    // the adapter gets, so position i here and row i on screen are the same entry.
    var serviceDatas = arrayListOf<HomepageIndexBean.CmsAppData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_function_service)
        if (intent != null) {
            // Reads the list that newActivity stored under HOMEPAGESERVICEDATA.
            var data = intent.getParcelableArrayListExtra<HomepageIndexBean.CmsAppData>(HOMEPAGESERVICEDATA)
            initView(data)
        }
    }

    var serviceData = arrayListOf<HomepageIndexBean.CmsAppData>()

    // The order of steps matters. The data is copied and the adapter is built and attached before
    // setOnClick runs, because setOnClick registers its listener through adapter?. and needs the
    // adapter to exist.
    fun initView(data: ArrayList<HomepageIndexBean.CmsAppData>) {
        serviceDatas.addAll(data)
        adapter = NewHomePageServiceAdapter(data)
        activity_function_list.layoutManager = LinearLayoutManager(this)
        activity_function_list.adapter = adapter
        setOnClick()
    }

    fun setOnClick() {
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
                // Ignores taps once the activity is finishing or destroyed, so no new screen is
                // started from an activity that is closing.
                if (!isFinishing && !isDestroyed)
                runOnUiThread {
                    // TextUtils.isEmpty is true for both null and "". Either one sends the entry
                    // to the native route instead of the web page.
                    if (TextUtils.isEmpty(serviceDatas[i].httpUrl)) {
                        // For example, "coinmap_trading?abc" gives ["coinmap_trading", "abc"],
                        // while a value without "?" gives a one-element list that holds only the
                        // route key.
                        val nativeUrl = serviceDatas[i].nativeUrl.split("?")
                        // Passes returnNewMain as the callback, so the tab targets close this
                        // screen with a result instead of opening a new screen.
                        enter2Native(this@FunctionServiceActivity, nativeUrl) { index, chooseType -> returnNewMain(index, chooseType) }

                    } else {
                        //http
                        ItemDetailActivity.enter2(this@FunctionServiceActivity, serviceDatas[i].httpUrl)
                    }
                }


            }
        })
    }

    // enter2Native uses these index values: 1 for the market route, 2 for trading and 3 for OTC.
    // For OTC, chooseType is true for buy and false for sell. The values are returned as
    // "cur_index" and "cur_type" with RESULT_OK.
    fun returnNewMain(index: Int, chooseType: Boolean) {
        var intent = Intent()
        intent.putExtra("cur_index", index)
        intent.putExtra("cur_type", chooseType)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /**
         * One key, used by both newActivity to store the list and onCreate to read it.
         */
        const val HOMEPAGESERVICEDATA = "homepage_service_data"
        /**
         * context must be an Activity, because it is cast so that startActivityForResult can be
         * called with SERVICE_CODE.
         */
        fun newActivity(context: Context, data: java.util.ArrayList<HomepageIndexBean.CmsAppData>) {
            val intent = Intent(context, FunctionServiceActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList(HOMEPAGESERVICEDATA, data)
            intent.putExtras(bundle)
            (context as Activity).startActivityForResult(intent, SERVICE_CODE)
        }

        /**
         * Opens the screen of a service's nativeUrl, split at "?", from activity, with the login
         * and OTC checks of each target. The tab targets (market, trade, OTC buy and sell) go to
         * returnNewMain(index, chooseType). This list and the home page's service tiles both route
         * here.
         */
        fun enter2Native(activity: Activity, nativeUrl: List<String>, returnNewMain: (Int, Boolean) -> Unit) {
            with(activity) {
                val loginManager = LoginManager.getInstance()
                // Fetched once before the when. The real_name, safe_money and collection_way
                // routes read the auth level and the capital password flag from it.
                val userData = loginManager.getUserInfoData()
                // The text before "?" picks the route. A key that matches no branch does nothing.
                when (nativeUrl[0]) {
                    "real_name" -> { //认证
                        // If checkLogin returns false, the method returns at once and no screen
                        // opens. Most routes begin with this same check.
                        if (!LoginManager.checkLogin(activity, true)) {
                            return
                        }
                        // 0 and 1 only show a toast. 2 opens the result screen and 3 opens the
                        // verify form. Any other level does nothing.
                        when (userData.authLevel) {
                            0 -> {
                                ToastUtils.showToast(getString(R.string.noun_login_pending))

                            }
                            1 -> {
                                ToastUtils.showToast(getString(R.string.certify_passed))

                            }
                            2 -> {
                                startActivity(Intent(activity, VerifyResultActivity::class.java))

                            }
                            3 -> {
                                startActivity(Intent(activity, VerifyActivity::class.java))

                            }
                        }
                    }
                    "account_transfer" -> { //账户划转
                        if (!LoginManager.checkLogin(activity, true)) {
                            return
                        }
                        OTCTransferActivity.newIntent(activity,"","bibi")
                    }

                    "order_record" -> { //订单记录
                        if (!LoginManager.checkLogin(activity, true)) {
                            return
                        }
                        // Order records open only while OTC is enabled. Otherwise the user sees a
                        // "not supported" toast.
                        if (PublicInfoManager.isOTCOpen()) {
                            OTCOrdersActivity.enter2(activity)
                        } else
                            ToastUtils.showToast(getString(R.string.common_tip_notSupportOTC))
                    }
                    "safe_set" -> { //安全设置
                        if (!LoginManager.checkLogin(activity, true)) {
                            return
                        }
                        startActivity(Intent(activity, SafetySettingActivity::class.java))
                    }
                    "safe_money" -> { //安全资金密碼
                        if (!LoginManager.checkLogin(activity, true)) {
                            return
                        }
                        // The funds password screen needs a user at auth level 1. This check also
                        // covers missing user data.
                        if (userData == null || userData.authLevel != 1) {
                            ToastUtils.showToast(getString(R.string.otc_please_cert))
                            return
                        }
                        // isCapitalPwordSet() == 0 passes type 1 to OTCFundsPwdActivity. Any other
                        // value passes type 0.
                        val type: Int = if (userData.isCapitalPwordSet() == 0) {
                            1
                        } else {
                            0
                        }

                        OTCFundsPwdActivity.enter2(activity, type)
                    }
                    "collection_way" -> { //收款方式
                        if (!LoginManager.checkLogin(activity, true)) {
                            return
                        }
                        // Payment methods need two conditions, checked in order: auth level 1,
                        // then a capital password that is set. The first one that fails shows its
                        // toast and stops the route.
                        if (userData == null || userData.authLevel != 1) {
                            ToastUtils.showToast(getString(R.string.otc_please_cert))
                            return
                        }
                        if (userData.isCapitalPwordSet() == 0) {
                            ToastUtils.showToast(getString(R.string.otc_please_set_pwd))
                            return
                        }
                        PaymentMethodActivity.enter2(activity)
                    }
                    "personal_invitation" -> { //个人邀请码
                        if (!LoginManager.checkLogin(activity, true)) {
                            return
                        }
                        startActivity(Intent(activity, InviteLinkActivity::class.java))
                    }
                    "coinmap_market" -> { //专业币对-行情
                        // The market tab is returned without a login check.
                        returnNewMain(1, true)
                    }
                    "coin_account" -> { //币币账户
                        if (!LoginManager.checkLogin(activity, true)) {
                            return
                        }
                        // Called without a second argument. otc_account calls the same method with
                        // 1.
                        MyAssetActivity.newIntent(activity)
                    }

                    "otc_account" -> { //otc账户
                        if (!LoginManager.checkLogin(activity, true)) {
                            return
                        }
                        if (PublicInfoManager.isOTCOpen()) {
                            // Same asset screen as coin_account, but with 1 as the extra argument,
                            // and only while OTC is enabled.
                            MyAssetActivity.newIntent(activity, 1)
                        } else
                            ToastUtils.showToast(getString(R.string.common_tip_notSupportOTC))
                    }
                    "otc_buy" -> { //我要买入
                        if (!LoginManager.checkLogin(activity, true)) {
                            return
                        }
                        if (PublicInfoManager.isOTCOpen()) {
                            // Buy and sell both return index 3. Only the flag tells them apart:
                            // true here, false for otc_sell.
                            returnNewMain(3, true)
                        } else
                            ToastUtils.showToast(getString(R.string.common_tip_notSupportOTC))
                    }
                    "otc_sell" -> { //我要卖出
                        if (!LoginManager.checkLogin(activity, true)) {
                            return
                        }
                        if (PublicInfoManager.isOTCOpen()) {
                            returnNewMain(3, false)
                        } else
                            ToastUtils.showToast(getString(R.string.common_tip_notSupportOTC))
                    }
                    "coinmap_trading" -> { //专业币对-交易
                        // The trade symbol is saved before returnNewMain hands over to the
                        // trade tab. With no argument after "?", the stored symbol is left
                        // unchanged.
                        if (nativeUrl.size > 1 && !TextUtils.isEmpty(nativeUrl[1].toString())) {
                            SymbolManager.getInstance().saveTradeSymbol(nativeUrl[1].toString())
                            // the spot trade tab takes its pair from its live data
                            CVCTradeFragment.liveData4CoinMapBean.postValue(DataManager.getCoinMapBySymbol(nativeUrl[1]))
                        }
                        // Runs with or without a symbol, so this route always returns trade tab
                        // index 2.
                        returnNewMain(2, true)
                    }
                    "personal_information" -> { //我的
                        if (!LoginManager.checkLogin(activity, true)) {
                            return
                        }
                        startActivity(Intent(activity, PersonalInfoActivity::class.java))
                    }


                    "coinmap_details" -> { //币种详情
                        // Without a non-empty part after "?", this route opens nothing.
                        if (nativeUrl.size > 1 && !TextUtils.isEmpty(nativeUrl[1].toString())) {
                            val intent = Intent(activity, MarketDetail4Activity::class.java)
                            // "name" comes from NewHomePageUtils.getSymbols, while "symbol" holds
                            // the raw text after "?".
                            intent.putExtra("name", NewHomePageUtils.getSymbols(nativeUrl[1].toString()))
                            intent.putExtra("symbol", nativeUrl[1].toString())
                            // the detail screen takes its pair from its live data, not the extras
                            MarketDetail4Activity.liveData4CoinMapBean.postValue(DataManager.getCoinMapBySymbol(nativeUrl[1]))
                            // Started for a result with request code 0.
                            startActivityForResult(intent, 0)
                        }
                    }


                }
            }
        }
    }
}
