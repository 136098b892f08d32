/*
 * Lists the user's OTC orders in six swipeable tabs. Each tab is an OTCOrderFragment created with
 * its title, tab index and a status filter string. initView builds the titles and fragments in
 * matching order, hands both to MarketPageAdapter and binds the TabLayout to the ViewPager, while
 * curPosition tracks the selected page.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import com.selvolio.chainup.R
import com.selvolio.chainup.otc.fragment.OTCOrderFragment
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity

import kotlinx.android.synthetic.main.activity_otcorders.*

class OTCOrdersActivity : NewBaseActivity() {
    var fragments = ArrayList<Fragment>(3)
    var tabTitles = ArrayList<String>()
    var curPosition: Int = 0
    companion object {
        fun enter2(context: Context) {
            context.startActivity(Intent(context, OTCOrdersActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otcorders)
        context = this
        initView()
    }

    private fun initView() {
        // Titles and fragments are matched by index, so a new tab needs an entry at the same
        // position in both lists.
        tabTitles.add(getString(R.string.common_action_sendall))
        tabTitles.add(getString(R.string.otc_order_nopay))
        tabTitles.add(getString(R.string.otc_order_hadpay))
        tabTitles.add(getString(R.string.otc_order_ss))
        tabTitles.add(getString(R.string.common_text_btnCancel))
        tabTitles.add(getString(R.string.otc_order_finish))
        // 每个标签对应的订单状态筛选条件
        fragments.add(OTCOrderFragment.newInstance(tabTitles[0],0,""))
        fragments.add(OTCOrderFragment.newInstance(tabTitles[1],1,"1"))
        fragments.add(OTCOrderFragment.newInstance(tabTitles[2],2,"2"))
        fragments.add(OTCOrderFragment.newInstance(tabTitles[3],3,"5"))
        fragments.add(OTCOrderFragment.newInstance(tabTitles[4],4,"4,9"))
        fragments.add(OTCOrderFragment.newInstance(tabTitles[5],5,"3,8"))
        tl_types.setTabMode(TabLayout.MODE_SCROLLABLE)
        tl_types.setTabGravity(TabLayout.GRAVITY_FILL)
        val adapter = MarketPageAdapter(supportFragmentManager, tabTitles.toMutableList(), fragments)
        vp_orders.adapter = adapter
        vp_orders.currentItem = 0
        // With six pages, a limit of 6 keeps every fragment alive while switching tabs.
        vp_orders.offscreenPageLimit = 6
        // This must come after the adapter is set, because the tabs are built from the pager's
        // adapter.
        tl_types.setupWithViewPager(vp_orders)
        vp_orders.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Starts at 0 to match currentItem and changes only when a page is selected.
                curPosition = position
            }
        })
    }

 
}
