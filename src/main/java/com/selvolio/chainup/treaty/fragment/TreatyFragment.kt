/*
 * Hosts three swiped tabs (entrusts, positions, dealt orders) in a ViewPager with a sliding tab
 * strip, and builds the child fragments once the activity is created. While its view exists it
 * listens on the default EventBus and jumps back to the first tab whenever an EntrustBean is
 * posted.
 */
package com.selvolio.chainup.treaty.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.flyco.tablayout.SlidingTabLayout
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.EntrustBean
import com.selvolio.chainup.new_version.fragment.PositionFragment
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.util.StringUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Tabs for entrusts, positions and dealt orders.
 */
class TreatyFragment : Fragment() {

    private var curIndex = 0
    private val titles: ArrayList<String> = ArrayList()
    private val fragments: ArrayList<Fragment> = ArrayList()

    companion object {
        private const val CUR_INDEX = "cur_index"

        @JvmStatic
        fun newInstance(index: Int = 0) =
                TreatyFragment().apply {
                    arguments = Bundle().apply {
                        putInt(CUR_INDEX, index)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            curIndex = it.getInt(CUR_INDEX)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_treaty, container, false)
        // The isRegistered check keeps a recreated view from registering twice; the matching
        // unregister is in onDestroyView, so the subscription lasts only as long as the view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs here rather than in onCreateView because initView reads the fragment's view,
        // which is only set after onCreateView returns.
        initView()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    fun initView() {
        // Both lists are cleared first, so a repeated call rebuilds exactly three tabs instead of
        // appending more.
        titles.clear()
        fragments.clear()
        titles.add(StringUtils.getString(R.string.title_entrust_deal_treaty))
        titles.add(StringUtils.getString(R.string.title_position_treaty))
        titles.add(StringUtils.getString(R.string.contract_text_dealDone))
        fragments.add(EntrustDealFragment.newInstance())
        fragments.add(PositionFragment.newInstance())
        fragments.add(DealtFragment.newInstance())
        val adapter = MarketPageAdapter(childFragmentManager, titles, fragments)
        view!!.findViewById<ViewPager>(R.id.vp_treaty)?.run {
            setAdapter(adapter)
        }
        // The tab strip is bound after the pager has its adapter, because the strip builds its
        // tabs from that adapter.
        view!!.findViewById<SlidingTabLayout>(R.id.stl_treaty)?.run {
            setViewPager(view!!.findViewById<ViewPager>(R.id.vp_treaty))
        }
    }

    /**
     * Delivered on the main thread, so the pager can be touched directly; any EntrustBean moves to
     * tab 0, whatever it contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EntrustBean) {
        view!!.findViewById<ViewPager>(R.id.vp_treaty).setCurrentItem(0)
    }


}
