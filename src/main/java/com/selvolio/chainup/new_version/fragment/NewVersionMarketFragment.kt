/*
 * Builds the market screen. initData collects the sorted market names, puts the custom zone first
 * and creates one child page per title: a likes page at index 0, then trend pages. initView then
 * wires those lists into a pager with tabs and a search button. initData must fill titles and
 * fragments before initView builds the adapter from them, and the pager opens on the first trend
 * page when no likes exist.
 */
package com.selvolio.chainup.new_version.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.widget.ImageView
import com.flyco.tablayout.SlidingTabLayout
import com.selvolio.chainup.R
import com.selvolio.chainup.base.LazyLoadBaseFragment
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.ui.activity.CoinMapActivity
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.fragment.LikesFragment

/**
 * @Description: 行情页面
 * @FileName: NewVersionMarketFragment.kt
 *
 */
class NewVersionMarketFragment : LazyLoadBaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): NewVersionMarketFragment {
            return NewVersionMarketFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }

    /**
     * This list runs parallel to fragments: titles[i] labels page i, so both lists must keep the
     * same order and size.
     */
    private var titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    override fun initData() {
        titles = PublicInfoManager.getSortedMarkets()
        //自定义区 不存在的时候要加上 但是不能每次都加上
        val contains = titles.contains(getString(R.string.market_text_customZone))
        if (!contains) {
            // Inserting at 0 shifts every market right by one, so the custom zone lines up with
            // the likes page created for i == 0.
            titles.add(0, getString(R.string.market_text_customZone))
        }
        // Example: markets [A, B] become [custom, A, B]. That gives a likes page at 0 and trend
        // pages for A at 1 and B at 2.
        for (i in 0 until titles.size) {
            if (i == 0) {
                fragments.add(LikesFragment.newInstance(titles[i], i))
            } else {
                fragments.add(
                    MarketTrendFragment.newInstance(titles[i], i)
                )
            }
        }
        Log.d(getTAG(), "==========initData()========")
    }


    override fun initView() {
        Log.d(
            getTAG(),
            "========initView():${fragments.size},search:${view!!.findViewById<ImageView?>(R.id.iv_search) == null}======="
        )
        view!!.findViewById<ImageView?>(R.id.iv_search)?.setOnClickListener {
            CoinMapActivity.enter2(context!!, "add_coin_map")

        }
        //配置viewPager
        val adapter = MarketPageAdapter(childFragmentManager, titles, fragments)
        view!!.findViewById<ViewPager?>(R.id.vp_market)?.apply {
            this.adapter = adapter
        }
        // With no saved likes the pager opens on page 1, the first market, instead of an empty
        // likes page.
        if (LikesManager.getItems().isEmpty()) {
            view!!.findViewById<ViewPager?>(R.id.vp_market)?.currentItem = 1
        } else {
            view!!.findViewById<ViewPager?>(R.id.vp_market)?.currentItem = 0
        }
        // tablayout初始化
        view!!.findViewById<SlidingTabLayout?>(R.id.stl_market)
            ?.setViewPager(view!!.findViewById<ViewPager?>(R.id.vp_market))

        // ViewPager raises a limit below 1 to its default of 1, so neighbouring pages are still
        // kept alive.
        view!!.findViewById<ViewPager?>(R.id.vp_market)?.offscreenPageLimit = 0
        try {
            view!!.findViewById<ViewPager?>(R.id.vp_market)?.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    view!!.findViewById<ViewPager?>(R.id.vp_market)?.currentItem = position
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onFragmentResume(firstResume: Boolean) {
        Log.d(getTAG(), "=======行情：可见==========")

    }

    override fun onFragmentPause() {
        Log.d(getTAG(), "=======行情：不可见==========")
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_new_version_market
    }


}
