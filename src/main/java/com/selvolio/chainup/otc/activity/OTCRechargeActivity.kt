/*
 * Shows one recharge page per OTC market from DataManager.getMarkets4OTC() in a ViewPager linked
 * to a fixed, fill-gravity TabLayout, and opens on the page whose title equals the coin name
 * passed in. newIntent both builds and starts the activity. onCreate reads that extra before
 * initView, so the coin name is known when the tab match at the end of initView runs. The
 * page-change listener keeps curPosition in step with the visible page.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.otc.fragment.OTCRechargeFragment
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity

import kotlinx.android.synthetic.main.activity_otcrecharge.*

class OTCRechargeActivity : NewBaseActivity() {

    companion object {
        /**
         * Extra key shared by newIntent, which writes it, and onCreate, which reads it.
         */
        val COINNAME = "coinName"
        fun newIntent(context: Context, coinName: String) {
            val intent = Intent(context, OTCRechargeActivity::class.java)
            intent.putExtra(COINNAME, coinName)
            context.startActivity(intent)
        }
    }

    // The capacity of 5 is only a starting size; initView adds one fragment per tab title, however
    // many there are.
    var fragments: ArrayList<Fragment> = ArrayList(5)
    var tabTitles: ArrayList<String> = ArrayList()
    var curPosition = 0
    var coinName = ""

    var selectedCoin = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otcrecharge)
        if (intent != null) {
            // Must run before initView, whose last loop compares this value against the tab
            // titles.
            coinName = intent.getStringExtra(COINNAME)
        }
        setContext(this)
        initView()
    }

    private fun initView() {

        tabTitles = DataManager.getMarkets4OTC()
        for (i in 0 until tabTitles.size) {
            // Each fragment gets its market title and its index, so fragment i always belongs to
            // tab i.
            fragments.add(OTCRechargeFragment.newInstance(tabTitles[i], i))
        }
        tl_symbols.tabMode = TabLayout.MODE_FIXED
        tl_symbols.tabGravity = TabLayout.GRAVITY_FILL
        val mMarketPageAdapter = MarketPageAdapter(supportFragmentManager, tabTitles.toMutableList(), fragments)
        vp_recharge.adapter = mMarketPageAdapter
        vp_recharge.currentItem = 0
        vp_recharge.offscreenPageLimit = 0
        // Links tabs and pager, so selecting a tab moves the pager and swiping moves the tab
        // indicator.
        tl_symbols.setupWithViewPager(vp_recharge)
        vp_recharge.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(position: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(position: Int) {
                curPosition = position
            }
        })
        // Runs after the listener is added, so a change of page here also updates curPosition.
        // Example: titles [USDT, BTC] and coinName "BTC" select page 1. With no match the pager
        // stays on page 0; with duplicate titles the last match wins.
        for (i in 0 until tabTitles.size) {
            if (coinName == tabTitles[i]) {
                vp_recharge.currentItem = i
            }
        }
    }

}
