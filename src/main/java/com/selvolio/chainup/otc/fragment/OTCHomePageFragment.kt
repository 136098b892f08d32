/*
 * Hosts a tab strip and pager with one OTCCommodityInformationFragment per market name from
 * DataManager. It keeps the filters (side, isBlockTrade, payCoin, payment) and pushes them to
 * every page through the pages' five-argument refreshData. That push happens on a buy or sell tap,
 * on any activity result, and on an OTCEventBus4AssetBean event, which also switches tabs.
 * onActivityCreated fills otcOptions before initPopupWindow, because the popup adapter is built
 * over that list. An options popup routes to account screens behind login and verification checks.
 */
package com.selvolio.chainup.otc.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.wedegit.DisplayUtils
import com.zyyoona7.popup.EasyPopup

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_otchome_page.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [OTCHomePageFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class OTCHomePageFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * 0 for buy, 1 for sell; passed as the status of every page refresh, where it becomes the
     * page's curType.
     */
    private var buyOrSell: Int = 0
    /**
     * Sent to pages as their numbercode filter, which each page puts in the numberCode request
     * argument.
     */
    private var isBlockTrade = ""
    private var payCoin = "CNY"
    private var payment = ""
    private var numberCode = ""
    private var easyPopup: EasyPopup? = null
    private var titles = ArrayList<String>()
    /**
     * Page fragments outlive view re-creation because this list is a field; initTab only adds
     * pages for indices past its current size.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Popup menu rows; their order sets the index the popup's click handler switches on.
     */
    private var otcOptions = ArrayList<OTCPopBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_otchome_page, container, false)
        // EventBus throws when a subscriber registers twice, hence the check. Registration here
        // and removal in onDestroyView mean events arrive only while the view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        return view
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Cleared first so that a repeated onActivityCreated does not duplicate the menu rows.
        otcOptions.clear()
        otcOptions.add(OTCPopBean(StringUtils.getString(R.string.account_transfer), R.mipmap.ic_options_transfer_otc))
        otcOptions.add(OTCPopBean(StringUtils.getString(R.string.order_records), R.mipmap.ic_options_order_otc))
        otcOptions.add(
            OTCPopBean(
                StringUtils.getString(R.string.noun_order_paymentTerm),
                R.mipmap.ic_options_payment_otc
            )
        )
        otcOptions.add(OTCPopBean(StringUtils.getString(R.string.funding_password), R.mipmap.ic_options_fund_pwd_otc))
        otcOptions.add(OTCPopBean(StringUtils.getString(R.string.oct_mine_black_list), R.mipmap.ic_options_blacklist_otc))

        // The listeners set in onSelectOnclick loop over the page fragments, which initTab creates
        // first.
        initPopupWindow()
        initTab()
        onSelectOnclick()
    }

    fun initTab() {
        titles = DataManager.getMarkets4OTC()
        Log.e("otc_debug", "titles :${titles.size}")
        // Example: with 3 pages held and 5 titles, pages are built only for indices 3 and 4. Each
        // starts on the BUY side with the current filters and isBlockTrade as its number code.
        for (index in fragments.size until titles.size) {
            fragments.add(
                OTCCommodityInformationFragment.newInstance(
                    titles[index],
                    index,
                    0,
                    isBlockTrade,
                    payCoin,
                    payment
                )
            )
        }

        // More than five markets scroll: 6 titles give MODE_SCROLLABLE, 5 give MODE_FIXED.
        if (titles.size > 5) {
            tl_otchomepage.tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            tl_otchomepage.tabMode = TabLayout.MODE_FIXED
        }
        for (i in 0 until titles.size) {
            tl_otchomepage.addTab(tl_otchomepage.newTab().setText(titles[i]))
        }

        val adapter =
            MarketPageAdapter(childFragmentManager, titles, fragments)
        vp_otchomepage?.let {
            vp_otchomepage?.adapter = adapter
        }
        // A limit equal to the page count keeps every page fragment alive rather than destroying
        // off-screen ones.
        vp_otchomepage?.offscreenPageLimit = titles.size
        vp_otchomepage?.let {
            tl_otchomepage.setupWithViewPager(vp_otchomepage)
            try {
                vp_otchomepage?.addOnPageChangeListener(object :
                    ViewPager.OnPageChangeListener {
                    override fun onPageSelected(position: Int) {
                        vp_otchomepage?.setCurrentItem(position)
                        // Each page selection stores cur_index in that page fragment's arguments,
                        // keeping whatever newInstance stored there.
                        val fragment = fragments.get(position)
                        val bundle = fragment.arguments ?: Bundle()
                        bundle.putInt("cur_index", position)
                        if (fragment.arguments == null) fragment.arguments = bundle

                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    fun initPopupWindow() {
        // The popup is 177dp wide, converted to pixels, takes its height from its content, and
        // dims the background in black at a dim value of 0.8.
        easyPopup = EasyPopup.create().setContentView(context!!, R.layout.ly_otc_pop)
            .setFocusAndOutsideEnable(true)
            .setWidth(DisplayUtils.dip2px(context, 177f))
            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)//泡泡窗口高度自适应
            .setDimValue(0.8f)
            .setDimColor(Color.BLACK)
            .setBackgroundDimEnable(true)
            .setFocusAndOutsideEnable(true)//true则进行key和touch事件的拦截
            .apply()

        val manager = LinearLayoutManager(context!!)

        var adapter = OTCPopAdapter(this.otcOptions)
        easyPopup?.findViewById<RecyclerView>(R.id.rv_pop_otc)?.layoutManager = manager
        easyPopup?.findViewById<RecyclerView>(R.id.rv_pop_otc)?.adapter = adapter
        // index follows the order of otcOptions: transfer, order records, payment terms, fund
        // password, blacklist.
        adapter?.setOnItemClickListener { adapter, view, index ->
            when (index) {
                // Opens the transfer screen for USDT with "otc" as its second argument.
                0 -> OTCTransferActivity.newIntent(context!!, "USDT", "otc")
                1 -> OTCOrdersActivity.enter2(context!!)
                2 -> {
                    // Payment terms need login, authLevel 1 and a set fund password; a failed
                    // verification or password check shows a toast.
                    if (!LoginManager.checkLogin(this@OTCHomePageFragment, true)) {
                        return@setOnItemClickListener
                    }
                    val user = LoginManager.getInstance().userInfoData
                    if (user != null && user.authLevel == 1) {
                        // 认证成功后
                        if (user.isCapitalPwordSet() == 0) {
                            ToastUtils.showToast(StringUtils.getString(R.string.otc_please_set_pwd))
                            return@setOnItemClickListener
                        }
                        PaymentMethodActivity.enter2(context!!)
                    } else {
                        ToastUtils.showToast(StringUtils.getString(R.string.otc_please_cert))
                        return@setOnItemClickListener
                    }
                }

                3 -> {
                    val userInfo = LoginManager.getInstance().userInfoData
                    // The fund password screen needs mobile check or Google verification turned
                    // on. isNew is 1 when no fund password is set or the nickname is empty, so a
                    // set password with an empty nickname still gives 1.
                    if (userInfo.isOpenMobileCheck() == 0 && userInfo.googleStatus == 0) {
                        ToastUtils.showToast(StringUtils.getString(R.string.unbind_verify_warn))
                        return@setOnItemClickListener
                    }

                    val isNew = if (userInfo.isCapitalPwordSet() == 0 || TextUtils.isEmpty(userInfo.nickName)) 1 else 0
                    OTCFundsPwdActivity.enter2(context!!, isNew)
                }
                4 -> {
                    if (!LoginManager.checkLogin(this@OTCHomePageFragment, true)) {
                        return@setOnItemClickListener
                    }
                    BlackListActivity.enter2(context!!)
                }

            }
            // Reached only when no branch returned early, so a failed check leaves the popup open.
            easyPopup?.dismiss()
        }
    }

    fun onSelectOnclick() {
        iv_collect.setOnClickListener {
            //筛选
            OTCScreeningActivity.newIntent(context!!)
        }
        // 操作列表
        iv_otc_options.setOnClickListener {
            // The options popup opens only for a logged-in user.
            if (!LoginManager.checkLogin(this@OTCHomePageFragment, true)) {
                return@setOnClickListener
            }
            easyPopup?.showAtAnchorView(
                this.iv_otc_options,
                2,
                1,
                95,
                -15
            )
        }
        // Buy restyles the buttons and switches every page to BUY. The empty market name lets each
        // page keep its own market, and the pager then returns to the first tab.
        btn_buy?.let {
            it.setOnClickListener {
                changeBuyOrSell(true)
                buyOrSell = 0
                for (index in 0 until fragments.size) {
                    var it = fragments[index]
                    (it as OTCCommodityInformationFragment).refreshData(
                        0,
                        isBlockTrade,
                        payCoin,
                        payment,
                        ""
                    )

                }

                vp_otchomepage?.setCurrentItem(0)
            }
        }

        // Same as buy, with side 1.
        btn_sell?.let {
            it.setOnClickListener {
                changeBuyOrSell(false)
                buyOrSell = 1
                for (index in 0 until fragments.size) {
                    var it = fragments[index]
                    (it as OTCCommodityInformationFragment).refreshData(
                        1,
                        isBlockTrade,
                        payCoin,
                        payment,
                        ""
                    )

                }
                vp_otchomepage?.setCurrentItem(0)
            }
        }
    }

    /**
     * true highlights buy (selected background, white text) and dims sell (unselected background,
     * main_color text); false does the reverse.
     */
    fun changeBuyOrSell(btnSelcetType: Boolean) {

        if (btnSelcetType) {
            btn_buy?.run {
                background = ContextCompat.getDrawable(
                    context!!,
                    R.drawable.otc_homepage_title_select_bg
                )
            }
            btn_buy?.run {
                setTextColor(ContextCompat.getColor(this@OTCHomePageFragment.context!!, R.color.white))
            }

            btn_sell?.run {
                background = ContextCompat.getDrawable(
                    this@OTCHomePageFragment.context!!,
                    R.drawable.otc_homepage_title_unselect_bg
                )
            }
            btn_sell?.run {
                setTextColor(ContextCompat.getColor(this@OTCHomePageFragment.context!!, R.color.main_color))
            }

        } else {
            btn_buy?.run {
                background = ContextCompat.getDrawable(
                    this@OTCHomePageFragment.context!!,
                    R.drawable.otc_homepage_title_unselect_bg
                )
            }
            btn_buy?.run {
                setTextColor(ContextCompat.getColor(this@OTCHomePageFragment.context!!, R.color.main_color))
            }


            btn_sell?.run {
                background = ContextCompat.getDrawable(
                    this@OTCHomePageFragment.context!!,
                    R.drawable.otc_homepage_title_select_bg
                )
            }
            btn_sell?.run {
                setTextColor(ContextCompat.getColor(this@OTCHomePageFragment.context!!, R.color.white))
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("otc_debug", "onActivityResult")
        // Only this request code with RESULT_OK updates the filters, and a result missing any of
        // the read extras throws.
        if (requestCode == 9527 && resultCode == Activity.RESULT_OK) {
            isBlockTrade = data?.getStringExtra("isBlockTrade") ?: throw NullPointerException()
            payCoin = data?.getStringExtra("payCoin") ?: throw NullPointerException()
            payment = data?.getStringExtra("payment") ?: throw NullPointerException()
            numberCode =
                data?.getStringExtra("isBlockTrade") ?: throw NullPointerException()
        }

        // Runs for every result, so a cancelled or unrelated result still refreshes all pages with
        // the current filters.
        for (index in 0 until fragments.size) {
            var it = fragments[index]
            (it as OTCCommodityInformationFragment).refreshData(
                buyOrSell,
                isBlockTrade,
                payCoin,
                payment,
                ""
            )

        }

    }

    /**
     * 购买
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OTCEventBus4AssetBean) {
        // The button style and the refresh mode both follow event.buyorsell.
        changeBuyOrSell(event.buyorsell)
        buyOrSell = if (event.buyorsell) 0 else 1
        for (index in 0 until fragments.size) {
            var it = fragments[index]
            (it as OTCCommodityInformationFragment).refreshData(
                buyOrSell,
                isBlockTrade,
                payCoin,
                payment,
                ""
            )
        }
        // Switches the pager to the event's coin after the refresh; a coin not in titles leaves
        // the tab unchanged.
        changeItem(event.coin)

    }

    fun changeItem(coin: String) {
        // The first matching title wins: titles [BTC, USDT] with coin USDT select page 1.
        if (titles.size > 0 && titles.contains(coin)) {
            for (index in 0 until titles.size) {
                if (titles[index] == coin) {
                    vp_otchomepage.currentItem = index
                    break
                }
            }
        }
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment OTCHomePageFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            OTCHomePageFragment().apply {
                // Stored under the same keys that onCreate reads.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
