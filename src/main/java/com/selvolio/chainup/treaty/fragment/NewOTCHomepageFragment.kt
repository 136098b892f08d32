/*
 * Shows an OTC trading home screen: a title with the selected coin, a two-page pager with buy and
 * sell listings, and a popup menu of account options. onActivityCreated fills the option list,
 * builds the popup, builds the tabs and then binds the click handlers. The popup adapter and the
 * title view are both needed by later steps, so this order matters. The filters (isBlockTrade,
 * payCoin, payment) and coinType are shared fields. Activity results and EventBus asset events
 * change them, then push them to every child page through refreshData. The EventBus subscription
 * lasts from onCreateView to onDestroyView.
 */
package com.selvolio.chainup.treaty.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.flyco.tablayout.SlidingTabLayout
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.otc.activity.BlackListActivity
import com.selvolio.chainup.otc.activity.OTCFundsPwdActivity
import com.selvolio.chainup.otc.activity.OTCOrdersActivity
import com.selvolio.chainup.otc.activity.OTCScreeningActivity
import com.selvolio.chainup.otc.activity.OTCTransferActivity
import com.selvolio.chainup.otc.activity.PaymentMethodActivity
import com.selvolio.chainup.otc.adapter.OTCPopAdapter
import com.selvolio.chainup.otc.bean.OTCEventBus4AssetBean
import com.selvolio.chainup.otc.bean.OTCPopBean
import com.selvolio.chainup.otc.fragment.OTCCommodityInformationFragment
import com.selvolio.chainup.otc.fragment.OTCHomePageFragment
import com.selvolio.chainup.treaty.NewContractCoinActivity
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.wedegit.DisplayUtils
import com.zyyoona7.popup.EasyPopup

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bundle keys: newInstance writes the two strings under them and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NewOTCHomepageFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var easyPopup: EasyPopup? = null
    /**
     * Sent to the pages by onActivityResult; each asset event resets it to 0.
     */
    private var buyOrSell = 0
    /**
     * The three filter fields are passed to new pages and to refreshData. A 9527 result overwrites
     * them, with "" for any missing extra, so payCoin can change from "CNY" to "".
     */
    private var isBlockTrade: String = ""
    private var payCoin: String = "CNY"
    private var payment: String = ""
    private var numberCode = ""
    /**
     * Two tab labels, buy then sell. They match the two pages built in initTab, and their count is
     * used as the pager's offscreen limit.
     */
    private var titles = arrayListOf(StringUtils.getString(R.string.otc_action_buy), StringUtils.getString(R.string.otc_action_sell))
    private var coinTitles: java.util.ArrayList<String> = arrayListOf()
    /**
     * Built once, in initTab. The refresh loops cast every entry to
     * OTCCommodityInformationFragment, so only that type may be added.
     */
    private val fragments = ArrayList<Fragment>()
     /**
      * The list order sets each option's popup position, which the when in initPopupWindow's click
      * listener switches on.
      */
     private var otcOptions =ArrayList<OTCPopBean>()

    var coinType: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_new_otchome_page, container, false)
        // EventBus throws if the same subscriber registers twice, so the check guards against a
        // repeated onCreateView on this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return view
    }

    override fun onDestroyView() {
        // Pairs with the registration in onCreateView. Events then arrive only while a view
        // exists, which changeItem's view!! relies on.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        var otcOption=OTCPopBean(StringUtils.getString(R.string.account_transfer),R.mipmap.ic_options_transfer_otc)
        var otcOrder=OTCPopBean(StringUtils.getString(R.string.order_records),R.mipmap.ic_options_order_otc)
        var otcPayment=OTCPopBean(StringUtils.getString(R.string.noun_order_paymentTerm),R.mipmap.ic_options_payment_otc)
        var  otcFunPassword=OTCPopBean(StringUtils.getString(R.string.funding_password),R.mipmap.ic_options_fund_pwd_otc)
        var otcBlackList=OTCPopBean(StringUtils.getString(R.string.oct_mine_black_list),R.mipmap.ic_options_blacklist_otc)
       // The fragment instance and this field outlive view recreation, so clearing first stops the
       // five options from being added again.
       otcOptions.clear()
       otcOptions.apply{
            add(otcOption)
            add(otcOrder)
            add(otcPayment)
            add(otcFunPassword)
            add(otcBlackList)
        }
        // The popup must be built after otcOptions is filled, because its adapter takes the list.
        initPopupWindow()
        initTab()
        onSelectOnclick()
    }


    fun initTab(){
        // With no OTC markets the method returns here: no pages, no adapter, the title is not set
        // and coinType keeps its previous value.
        coinTitles = DataManager.getMarkets4OTC()
        if (coinTitles.isEmpty()){
            return
        }
        // The first market becomes the default coin shown in the title and given to both pages.
        coinType=coinTitles[0]

        //设置头
        view!!.findViewById<TextView>(R.id.quotes_detail_title).text=coinType

        // The pages are created only on the first call and reused when the view is rebuilt. Page 0
        // sits under the buy title and page 1 under the sell title, with 0 or 1 passed for both
        // integer arguments.
        if (fragments.isEmpty()) {
            fragments.add(OTCCommodityInformationFragment.newInstance(coinType, 0,0,isBlockTrade,payCoin,payment))
            fragments.add(OTCCommodityInformationFragment.newInstance(coinType, 1,1,isBlockTrade,payCoin,payment))
        }
        // childFragmentManager makes the pages children of this fragment, so they follow its
        // lifecycle.
        val adapter = MarketPageAdapter(childFragmentManager, titles, fragments)

        view!!.findViewById<ViewPager>(R.id.vp_otchomepage)?.apply {
            this.adapter = adapter
        }
        // With a limit of 2, both pages stay alive while the user switches tabs, so refreshData
        // reaches live fragments.
        view!!.findViewById<ViewPager>(R.id.vp_otchomepage)?.offscreenPageLimit = titles.size
        // Stops before setViewPager if the layout has no pager.
        view!!.findViewById<ViewPager>(R.id.vp_otchomepage)
                ?: return
        view!!.findViewById<SlidingTabLayout>(R.id.tl_otchomepage).setViewPager(view!!.findViewById(R.id.vp_otchomepage))


        try {
            view!!.findViewById<ViewPager>(R.id.vp_otchomepage)?.apply {
                this.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(p0: Int) {

                    }

                    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        view!!.findViewById<ViewPager>(R.id.vp_otchomepage)?.apply {
                            this.currentItem = position
                        }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initPopupWindow(){
        // A 177dp-wide popup with content-wrapping height. It dims the screen behind it with black
        // at 0.8, and touching outside closes it.
        easyPopup = EasyPopup.create()
                .setContentView(context!!, R.layout.ly_otc_pop)
                .setFocusAndOutsideEnable(true)
                .setWidth(DisplayUtils.dip2px(context, 177f))
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setDimValue(0.8f)
                .setDimColor(Color.BLACK)
                .setBackgroundDimEnable(true)
                .setFocusAndOutsideEnable(true)
                .apply()
        val linearLayoutManager = LinearLayoutManager(context!!)
        val optionsAdapter = OTCPopAdapter(otcOptions)
        easyPopup?.findViewById<RecyclerView>(R.id.rv_pop_otc)?.layoutManager = linearLayoutManager
        easyPopup?.findViewById<RecyclerView>(R.id.rv_pop_otc)?.adapter = optionsAdapter
        // Positions follow the otcOptions order: 0 transfer, 1 orders, 2 payment methods, 3
        // funding password, 4 blacklist.
        optionsAdapter.setOnItemClickListener { adapter, view, position ->
            when(position){
                // Opens the transfer screen with the fixed arguments "USDT" and "otc". The popup
                // itself only appears after the login check on the options button.
                0->OTCTransferActivity.newIntent(context!!,"USDT","otc")
                1->OTCOrdersActivity.enter2(context!!)
                2->{
                    // Payment methods need a login, authLevel 1 and a capital password. Each early
                    // return leaves the lambda before dismiss, so the popup stays open after the
                    // toast.
                    if(!LoginManager.checkLogin(this@NewOTCHomepageFragment,true)) return@setOnItemClickListener
                    val userInfoData = LoginManager.getInstance().userInfoData
                    if(userInfoData!=null&&userInfoData.authLevel ==1){
                        if(userInfoData.isCapitalPwordSet==0){
                            ToastUtils.showToast(StringUtils.getString(R.string.otc_please_set_pwd))
                            return@setOnItemClickListener
                        }
                        PaymentMethodActivity.enter2(context!!)
                    }else{
                        ToastUtils.showToast(StringUtils.getString(R.string.otc_please_cert))
                        return@setOnItemClickListener
                    }
                }
                3->{
                    val data = LoginManager.getInstance().userInfoData
                    // Needs mobile or Google verification to be enabled. The screen mode passed is
                    // 1 when no capital password is set or the nickname is empty, otherwise 0.
                    if (data.isOpenMobileCheck == 0 && data.googleStatus == 0){
                        ToastUtils.showToast(StringUtils.getString(R.string.unbind_verify_warn))
                        return@setOnItemClickListener
                    }
                    OTCFundsPwdActivity.enter2(context!!,if (data?.isCapitalPwordSet == 0 || TextUtils.isEmpty(data?.nickName)) 1 else 0)
                }
                4->{
                    if(!LoginManager.checkLogin(this@NewOTCHomepageFragment,true)) return@setOnItemClickListener
                    BlackListActivity.enter2(context!!)
                }
            }
            // Reached only by branches that do not return early.
            easyPopup?.dismiss()
        }
    }

    fun onSelectOnclick(){
        /*选择*/
        view!!.findViewById<ImageView>(R.id.iv_collect).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                OTCScreeningActivity.newIntent(context!!)
            }
        })

        /*币种选择*/
        view!!.findViewById<TextView>(R.id.quotes_detail_title).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Opens the coin picker, starting from the current coinType.
                NewContractCoinActivity.enter2(activity!!,coinType)

            }
        })
        /*OTC 选项*/
        view!!.findViewById<ImageView>(R.id.iv_otc_options).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // A logged-out user is sent through checkLogin and no popup is shown. Otherwise
                // the popup opens below iv_otc_options, shifted 95 by -15.
                if(!LoginManager.checkLogin(this@NewOTCHomepageFragment,true)) return
                easyPopup?.
                        showAtAnchorView(view!!.findViewById<ImageView>(R.id.iv_otc_options), 2, 1,95,-15)
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("shengong","onActivityResult")
        // A 9527 result carries the screening filters. Each missing extra becomes "" instead of
        // keeping its old value.
        if (requestCode == 9527 && resultCode == Activity.RESULT_OK){
            isBlockTrade = data?.getStringExtra("isBlockTrade") ?: ""
            payCoin = data?.getStringExtra("payCoin") ?: ""
            payment = data?.getStringExtra("payment") ?: ""
            numberCode = data?.getStringExtra("isBlockTrade") ?: ""
        }
        // A 1125 result sets a new coin. A missing "selected_coin" extra leaves coinType and the
        // title empty.
        if (requestCode == 1125 && resultCode == Activity.RESULT_OK){
            coinType = data?.getStringExtra("selected_coin") ?: ""
            view?.findViewById<TextView>(R.id.quotes_detail_title)?.text = coinType
        }

        // Runs after every result, including other codes and cancelled ones, so the pages always
        // receive the current coin and filters.
        for (i in 0 until fragments.size) {
            (fragments[i] as OTCCommodityInformationFragment).refreshData(buyOrSell, isBlockTrade, payCoin, payment, coinType)
        }
    }


    /**
     * MAIN thread mode delivers the event on the main thread, where the pages and the title are
     * touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OTCEventBus4AssetBean) {
        // Stores 0 for later activity results, but this refresh passes -1 to the pages.
        buyOrSell = 0
        // An empty coin in the event keeps the current coinType, so the pages and the title
        // refresh with the old coin.
        if (!TextUtils.isEmpty(event.coin)) {
            coinType = event.coin
        }
        for (i in 0 until fragments.size) {
            (fragments[i] as OTCCommodityInformationFragment).refreshData(-1, isBlockTrade, payCoin, payment, coinType)
        }
        changeItem(coinType)
    }

    fun changeItem(coin: String) {
        // Skips the update when the fragment is detached, since runOnUiThread needs the host
        // activity.
        if(activity!=null){
            activity?.runOnUiThread {
                view!!.findViewById<TextView>(R.id.quotes_detail_title).text=coin
            }
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * OTCHomePageFragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment OTCHomePageFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                OTCHomePageFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
