/*
 * Builds the market screen: a ViewPager with one favourites page followed by one page per market
 * name, and a TabLayout bound to it. Setup runs once in initTab, which onActivityCreated calls
 * after registering with EventBus, and initDataView stops refreshData from running it again. The
 * start page depends on LikesManager: page 0 when favourites exist, otherwise page 1. A coin from
 * an OTCEventBus4AssetBean event is stored in selectCoin, and onResume passes it to changeCoin,
 * which selects the tab whose title equals it.
 */
package com.selvolio.chainup.ui.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.otc.bean.OTCEventBus4AssetBean
import com.selvolio.chainup.ui.activity.CoinMapActivity
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import kotlinx.android.synthetic.main.fragment_new_mark.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NewMarkFragment : Fragment() {
    val TAG = NewMarkFragment::class.java.simpleName
    private var param1: String? = null
    private var param2: String? = null
    var initDataView = false//判断是否已经初始化过view数据

    private var titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    //改变币种时要显示的虚拟币symbol值
    var selectCoin = ""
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

        return inflater.inflate(R.layout.fragment_new_mark, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // EventBus throws when the same subscriber is registered twice, so the check keeps a
        // repeated onActivityCreated from failing; unregistering waits until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)  //注册EventBus
        }
        initOnClicker()
        initTab()
    }

    override fun onResume() {
        super.onResume()
        // With no coin chosen, favourites decide the page; selectCoin is never cleared once set,
        // so every later resume returns to that coin's tab.
        if (TextUtils.isEmpty(selectCoin)) {
            if (LikesManager.getItems().isEmpty()) {
                vp_market?.currentItem = 1
            } else {
                vp_market?.currentItem = 0
            }
        } else {
            changeCoin(selectCoin)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            NewMarkFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    private fun initOnClicker() {
        iv_search.setOnClickListener {
            CoinMapActivity.enter2(context!!, "search_coin_map")
        }
    }

    private fun initTab() {
        titles = PublicInfoManager.sortedMarkets

        initDataView = true

        // Index 0 is always built as LikesFragment, so the custom zone title is put at the front
        // when it is missing. Example: markets [USDT, BTC] become [custom zone, USDT, BTC], giving
        // LikesFragment at 0 and MarketDetailFragment at 1 and 2.
        if (!titles.contains(getString(R.string.market_text_customZone))) {
            titles.add(0, getString(R.string.market_text_customZone))
        }

        Log.d(TAG, "==titles====$titles")
        for (i in 0 until titles.size) {
            if (i == 0) {
                fragments.add(LikesFragment.newInstance(titles[i], i))
            } else {
                fragments.add(MarketDetailFragment.newInstance(titles[i], i))
            }
        }

        // More than five tabs scroll; five or fewer share the width, so the three titles in the
        // example above stay fixed.
        if (titles.size > 5) {
            tl_market.tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            tl_market.tabMode = TabLayout.MODE_FIXED //此句必须放在绑定ViewPager之前
        }
        for (i in 0 until titles.size) {
            tl_market.addTab(tl_market.newTab().setText(titles[i]))
        }

        val adapter = MarketPageAdapter(childFragmentManager, titles, fragments)
        vp_market?.adapter = adapter
        // Page 1 is the first market page; it is chosen when there are no favourites, so the empty
        // favourites page is skipped.
        if (LikesManager.getItems().isEmpty()) {
            vp_market?.currentItem = 1
        } else {
            vp_market?.currentItem = 0
        }
        // A limit equal to the page count keeps every created page alive, so switching tabs does
        // not rebuild them.
        vp_market?.offscreenPageLimit = titles.size
        tl_market.setupWithViewPager(vp_market)
        try {
            vp_market?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    Log.d(TAG, "=====onPageSelected======$position")
                    vp_market?.currentItem = position
                    // 给Fragment传值
                    val bundle = fragments[position].arguments ?: Bundle()
                    bundle.putInt("cur_index", position)
                    // Each selection adds cur_index to that page's existing arguments.
                    if (fragments[position].arguments == null) fragments[position].arguments = bundle
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        // Any String event applies the same favourites rule that initTab and onResume use.
        if (LikesManager.getItems().isEmpty()) {
            vp_market?.currentItem = 1
        } else {
            vp_market?.currentItem = 0
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OTCEventBus4AssetBean) {
        // The coin is only stored here; it takes effect on the next onResume through changeCoin.
        selectCoin = event.coin
    }

    /**
     * 通过虚拟币symbol显示行情
     */
    fun changeCoin(coin: String) {
        // A coin that matches no title leaves the current page unchanged.
        if (titles != null && titles.size > 0) {
            if (titles.contains(coin)) {
                for (i in 0 until titles.size) {
                    if (titles[i] == coin) {
                        vp_market?.currentItem = i
                        return
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData() {
        if (initDataView) return //已经刷新过view数据了
        initOnClicker()
        initTab()
    }
}
