/*
 * Shows a tabbed pager of coin lists for the symbol passed in the "curSymbol" extra, with one
 * CoinMapFragment per market plus a custom zone tab. onCreate must set curSymbol before initTab
 * runs, because every fragment is built with it. initTab fills titles and fragments in step, so a
 * tab's index is also its fragment's index.
 */
package com.selvolio.chainup.ui.newi.main1

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.fragment.CoinMapFragment
import com.selvolio.chainup.ui.newi.NewBaseActivity
import kotlinx.android.synthetic.main.activity_select_coin_map.*

class SelectCoinMapActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_coin_map)
        // Without the "curSymbol" extra, initTab is skipped and curSymbol stays unset, so no tabs
        // or pages are built.
        val curSymbolExtra = intent.getStringExtra("curSymbol")
        if (curSymbolExtra != null) {
            curSymbol = curSymbolExtra
            Log.d(TAG, "=======当前选中的币种：====${curSymbol}size:${LikesManager.getItems().size}")
            initTab()
        }
    }

    // This is set only in onCreate, and reading it before that throws.
    lateinit var curSymbol: String
    val fragments: ArrayList<Fragment> = ArrayList()
    var titles: ArrayList<String> = ArrayList()
    private fun initTab() {
        Log.d(TAG, "==marketName====" + SymbolManager.getInstance().marketNames)
        titles = PublicInfoManager.sortedMarkets
        // The custom zone is added as tab 0 only when it is missing; if sortedMarkets already
        // holds it, its position is kept and no duplicate is made.
        if (!titles.contains(getString(R.string.market_text_customZone))) {
            titles.add(0, getString(R.string.market_text_customZone))
        }
        Log.d(TAG, "==titles====" + titles)
        titles.forEach {
            fragments.add(CoinMapFragment.newInstance(it, curSymbol))
        }
        // More than five tabs scroll instead of sharing the width; for example, the custom zone
        // plus five markets gives six titles and MODE_SCROLLABLE.
        if(titles.size>5){
            tl_market.setTabMode(TabLayout.MODE_SCROLLABLE)
        }else{
            tl_market.setTabMode(TabLayout.MODE_FIXED)
        }

        for (i in 0 until titles.size) {
            tl_market.addTab(tl_market.newTab().setText(titles[i]))
        }
        val adapter = MarketPageAdapter(supportFragmentManager, titles, fragments)
        vp_market.adapter = adapter
        // With no liked items, the pager opens on index 1, the first market after the custom zone
        // when that zone was inserted at 0.
        if (LikesManager.getItems().isEmpty()) {
            vp_market.currentItem = 1
        } else {
            vp_market.currentItem = 0
        }
        vp_market.offscreenPageLimit = 0
        tl_market.setupWithViewPager(vp_market)
        vp_market.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                vp_market.currentItem = position
                // The selected index is written into that fragment's arguments Bundle, and the
                // safe call skips a fragment without arguments.
                fragments.get(position).arguments?.putInt("cur_index", position)
            }

        })
    }


    companion object {
        val CODE_CHOOSE_SYMBOL = 1000
    }

}
