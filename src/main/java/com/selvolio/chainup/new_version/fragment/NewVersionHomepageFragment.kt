/*
 * Fills the home tab from two requests started in initView: the header symbols for a horizontal
 * list, and the home index for the four-column service grid and, on its first success, the ranking
 * pager. Both lists are owned here and handed to their adapters, so each answer replaces their
 * contents in place and then notifies. Tapping a header symbol passes its coin map through
 * MarketDetail4Activity.liveData4CoinMapBean and then opens that activity. enter2Activity lets a
 * service target switch tabs of NewMainActivity, and refresh4Asset repeats only the header
 * request.
 */
package com.selvolio.chainup.new_version.fragment

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import com.selvolio.chainup.R
import com.selvolio.chainup.base.LazyLoadBaseFragment
import com.selvolio.chainup.bean.newhomepage.HomepageIndexBean
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.activity.MarketDetail4Activity
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.adapter.NewHomePageServiceAdapter
import com.selvolio.chainup.ui.adapter.NewhomepageTradeListAdapter
import com.selvolio.chainup.ui.fragment.NewHomeDetailFragment
import com.selvolio.chainup.ui.newi.FunctionServiceActivity
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.NewHomePageUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_new_version_homepage.*
import java.util.Collections

/**
 * 首页: the header symbols with their price and change, the services of the CMS (sorted by
 * NewVersionHomepageFragmentServiceDataComparator, opened by
 * NewVersionHomepageFragmentServiceDataItemClick, all of them in FunctionServiceActivity), and the rise, fall and deal rankings that the
 * server has open, each a NewHomeDetailFragment page.
 */
class NewVersionHomepageFragment : LazyLoadBaseFragment() {

    /**
     * Passed to headerAdapter as the same list, so it is refilled in place instead of being
     * replaced.
     */
    private val headerSymbols = arrayListOf<HomepageTradeBean>()
    private val serviceDatas = arrayListOf<HomepageIndexBean.CmsAppData>()
    private var headerAdapter: NewhomepageTradeListAdapter? = null
    private var serviceAdapter: NewHomePageServiceAdapter? = null

    override fun setLayoutId(): Int = R.layout.fragment_new_version_homepage

    override fun initData() {
    }

    override fun initView() {
        headerAdapter = NewhomepageTradeListAdapter(headerSymbols)
        rv_header_symbol.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_header_symbol.adapter = headerAdapter
        headerAdapter?.bindToRecyclerView(rv_header_symbol)
        // The coin map is set with postValue, which delivers it on the main thread later rather
        // than at once.
        headerAdapter?.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as HomepageTradeBean
            MarketDetail4Activity.liveData4CoinMapBean.postValue(DataManager.getCoinMapBySymbol(bean.symbol))
            MarketDetail4Activity.enter2(context!!)
        }
        serviceAdapter = NewHomePageServiceAdapter(serviceDatas)
        rv_service.layoutManager = GridLayoutManager(context, 4)
        rv_service.adapter = serviceAdapter
        serviceAdapter?.bindToRecyclerView(rv_service)
        // The listener holds the same serviceDatas list, so a tapped position matches the sorted
        // order the grid shows.
        serviceAdapter?.onItemClickListener = NewVersionHomepageFragmentServiceDataItemClick(this, serviceDatas)
        // every service in a list of its own; a tab it picks comes back to NewMainActivity (SERVICE_CODE)
        tv_more_service.setOnClickListener { FunctionServiceActivity.newActivity(activity!!, serviceDatas) }
        // The two requests answer independently and in either order.
        getHeaderSymbol()
        getHomepageIndex()
    }

    /**
     * The home tab shown again: its figures are fetched anew.
     */
    fun refresh4Asset() {
        // rv_header_symbol is null until the view exists, so a call before the tab is built does
        // nothing.
        if (rv_header_symbol == null) return
        getHeaderSymbol()
    }

    private fun getHeaderSymbol() {
        HttpClient.instance.getHeaderSymbol4NewHome()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<HomepageTradeBean>>() {
                override fun onHandleSuccess(t: ArrayList<HomepageTradeBean>?) {
                    // A null answer keeps the current symbols; otherwise the list is replaced as a
                    // whole.
                    t ?: return
                    headerSymbols.clear()
                    headerSymbols.addAll(NewHomePageUtils.getSymbols(t))
                    headerAdapter?.notifyDataSetChanged()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // On error the shown symbols stay and the message appears as a snackbar on the
                    // window's decor view.
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                }
            })
    }

    private fun getHomepageIndex() {
        HttpClient.instance.getHomepageIndex()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<HomepageIndexBean>() {
                override fun onHandleSuccess(t: HomepageIndexBean?) {
                    t ?: return
                    // An answer that arrives after the view is gone is dropped, since the rest of
                    // this block and initRanking need the views.
                    if (vp_homepage == null) return
                    serviceDatas.clear()
                    // A missing cmsAppDataList empties the grid.
                    serviceDatas.addAll(t.cmsAppDataList ?: arrayListOf())
                    Collections.sort(serviceDatas, NewVersionHomepageFragmentServiceDataComparator())
                    serviceAdapter?.notifyDataSetChanged()
                    initRanking(t)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)
                }
            })
    }

    /**
     * One page a ranking the server has open ("1"): rise, fall, deal.
     */
    private fun initRanking(bean: HomepageIndexBean) {
        // Pages are built only once; a later index answer updates the services but not the
        // rankings, even if their open flags changed.
        if (vp_homepage.adapter != null) return
        val titles = arrayListOf<String>()
        val fragments = arrayListOf<Fragment>()
        val rankings = listOf(
            Triple(bean.risingListIsOpen, R.string.home_text_riseList, "rise"),
            Triple(bean.fallingListIsOpen, R.string.home_text_fallList, "fall"),
            Triple(bean.dealListIsOpen, R.string.home_text_dealList, "deal")
        )
        // The order is fixed as rise, fall, deal, and each page's index is its place among the
        // open pages: with rise "1", fall "0" and deal "1", rise gets 0 and deal gets 1.
        for ((open, title, type) in rankings) {
            if (open == "1") {
                fragments.add(NewHomeDetailFragment.newInstance(getString(title), fragments.size, type, vp_homepage))
                titles.add(getString(title))
            }
        }
        vp_homepage.adapter = MarketPageAdapter(childFragmentManager, titles, fragments)
        // Every open page is kept alive; with none open the limit is 0, which ViewPager raises to
        // its minimum of 1.
        vp_homepage.offscreenPageLimit = fragments.size
        tl_homepage.setupWithViewPager(vp_homepage)
        vp_homepage.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Read through ?. because the synthetic view property is null once the view is
                // gone.
                vp_homepage?.resetHeight(position)
            }
        })
    }

    /**
     * Opens a service's native target (nativeUrl split at "?") as FunctionServiceActivity's list
     * does; the market, trade and OTC targets are tabs of the main screen.
     */
    fun enter2Activity(split: List<String>) {
        // Does nothing unless the host is NewMainActivity; the callback switches its tab with
        // index and chooseType.
        val main = activity as? NewMainActivity ?: return
        FunctionServiceActivity.enter2Native(main, split) { index, chooseType -> main.changeItem(index, chooseType) }
    }
}
