/*
 * Builds the asset tab as a ViewPager of detail pages with matching TabLayout titles: the spot
 * page always, then OTC and contract pages when PublicInfoManager reports them open, so titles and
 * fragments grow in step and share indexes. The title setting and the chosen page can be set
 * before the view exists; both are kept in fields and applied once the pager is built. A shared
 * LiveData carries the hide-small-balances toggle, which flips the saved state once and makes
 * every page filter again.
 */
package com.selvolio.chainup.new_version.activity.asset

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager

/**
 * The asset tab: one page per account (spot, then OTC and contract when they are open).
 */
class NewVersionMyAssetFragment : Fragment() {

    companion object {
        /**
         * The pages' hide-small-balances box posts 0 here; the filter is flipped once for all pages.
         */
        var liveData4TransType: MutableLiveData<Int> = MutableLiveData()
    }

    /**
     * Page instances in the same order as titles; entries are replaced by the instances the pager
     * actually shows.
     */
    val fragments = arrayListOf<NewVersionAssetOptimizeDetailFragment>()
    val titles = arrayListOf<String>()
    private var isHideTitle = false
    private var position = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_version_my_asset, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both lists are cleared first so a rebuilt view does not append a second set of pages.
        fragments.clear()
        titles.clear()
        titles.add(getString(R.string.assets_spot_account))
        fragments.add(NewVersionAssetOptimizeDetailFragment.newInstance("bibi"))
        if (PublicInfoManager.isOTCOpen()) {
            titles.add(getString(R.string.assets_otc_account))
            fragments.add(NewVersionAssetOptimizeDetailFragment.newInstance("fabi"))
        }
        if (PublicInfoManager.isContractOpen()) {
            titles.add(getString(R.string.assets_contract_account))
            fragments.add(NewVersionAssetOptimizeDetailFragment.newInstance("contract"))
        }
        val viewPager = view!!.findViewById<ViewPager>(R.id.vp_asset)
        // A limit equal to the page count keeps every page alive, so hideLittleAssets and
        // refresh4Homepage reach all of them.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]
            // When the child fragment manager already holds a page, for example after the view is
            // recreated, the adapter returns that instance instead of calling getItem; storing it
            // keeps fragments pointing at the pages on screen.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = super.instantiateItem(container, position)
                if (page is NewVersionAssetOptimizeDetailFragment) fragments[position] = page
                return page
            }
            override fun getCount(): Int = fragments.size
            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        view!!.findViewById<TabLayout>(R.id.tl_asset).setupWithViewPager(viewPager)
        hideTitle(isHideTitle)
        setViewPagePosition(position)
        liveData4TransType.observe(this, Observer {
            if (it == null) return@Observer
            // Clearing the value consumes the event, so a later observer or restart does not flip
            // the state again; the null check skips that cleared value when it comes back here.
            liveData4TransType.value = null
            SymbolManager.getInstance().saveAssetState(!SymbolManager.getInstance().assetState)
            fragments.forEach { f -> f.hideLittleAssets() }
        })
    }

    /**
     * Hides the tab's own title when a screen around it shows one.
     */
    fun hideTitle(isHide: Boolean) {
        isHideTitle = isHide
        view?.findViewById<View>(R.id.tv_title)?.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    fun setViewPagePosition(position: Int) {
        this.position = position
        // A position with no page is kept but not applied: 2 with only spot and OTC pages (size 2)
        // leaves the current page. Before onActivityCreated the list is empty, so the value is
        // only stored.
        if (position < fragments.size) {
            view?.findViewById<ViewPager>(R.id.vp_asset)?.currentItem = position
        }
    }

    /**
     * -1 means no page was chosen, so the page shown stays.
     */
    fun setCurrentItem(index: Int) {
        if (index >= 0) {
            setViewPagePosition(index)
        }
    }

    /**
     * Reloads the pages, e.g. after the amounts were shown or hidden.
     */
    fun refresh4Homepage() {
        // Only pages that are attached and have a created view are refreshed.
        fragments.filter { it.isAdded && it.view != null }.forEach { it.refreshViewData() }
    }
}
