/*
 * Shows one tab and one MarketDetailFragment page for each market name from
 * PublicInfoManager.getSortedMarkets(), with the TabLayout linked to a ViewPager through
 * MarketPageAdapter. onViewCreated builds the tabs and pages first, then wires the search icon to
 * open CoinMapActivity. When a page is selected, its index is written into that page fragment's
 * arguments under "cur_index".
 */
package com.selvolio.chainup.ui.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View

import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseeFragment
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.ui.activity.CoinMapActivity
import com.selvolio.chainup.ui.adapter.MarketPageAdapter

import kotlinx.android.synthetic.main.fragment_market.*

class MarketFragment : BaseeFragment() {
    override fun setLayoutId(): Int  = R.layout.fragment_market
    val TAG = MarketFragment::class.java.simpleName
    private var titles: MutableList<String> = mutableListOf()
    private val fragments = arrayListOf<Fragment>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG,"===onViewCreated====")
        initTab()
        initOnClicker()
    }
    private fun initOnClicker(){
        iv_search.setOnClickListener {
            CoinMapActivity.enter2(context!!, "add_coin_map")
        }
    }
    private fun initTab(){
        titles = PublicInfoManager.getSortedMarkets()
        Log.d(TAG,"==titles===="+titles)
        // The list is cleared before it is refilled, so a second onViewCreated on the same
        // instance does not append a second set of pages. Pages are created in title order, so
        // page i always matches title i.
        fragments.clear()
        for (index in 0 until titles.size) {
            fragments.add(MarketDetailFragment.newInstance(titles[index],index))
        }
        // More than five markets switch the tabs to scrollable. For example, six titles scroll,
        // while five or fewer share the fixed width.
        if (titles.size > 5){
            tl_market.tabMode = TabLayout.MODE_SCROLLABLE
        }else{
            tl_market.tabMode = TabLayout.MODE_FIXED
        }
        //设置 tab 信息
        for (index in 0 until titles.size) {
            tl_market.addTab(tl_market.newTab().setText(titles.get(index)))
        }
        //设置适配器
        val adapter = MarketPageAdapter(childFragmentManager, titles, fragments)
        vp_market.adapter = adapter
        // This is written only when this fragment was given arguments. The pager starts on the
        // first market.
        arguments?.putInt("cur_index",0)
        vp_market.currentItem = 0
        vp_market.offscreenPageLimit = 0
        tl_market.setupWithViewPager(vp_market)
        vp_market.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                vp_market.currentItem = position
                // The index is stored only if the page fragment has an arguments Bundle; otherwise
                // the write is skipped.
                fragments[position].arguments?.putInt("cur_index",position)

            }
        })
    }

}
