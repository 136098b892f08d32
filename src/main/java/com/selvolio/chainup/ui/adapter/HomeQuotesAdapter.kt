/*
 * Pages a fixed list of prebuilt views in a ViewPager. instantiateItem adds the view at a position
 * to the container and returns that view as the page key. isViewFromObject matches keys by
 * equality, and destroyItem removes the same view.
 */
package com.selvolio.chainup.ui.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class HomeQuotesAdapter(val views: List<View>) : PagerAdapter() {
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(views[position])
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }
}
