package com.selvolio.chainup.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages of a tab strip: page i is fragments[i] under the title titles[i].
 */
class MarketPageAdapter(fm: FragmentManager, var titles: MutableList<String>, var fragments: List<Fragment>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]
}
