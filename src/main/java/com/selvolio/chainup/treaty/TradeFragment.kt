/*
 * Runs a three-tab trading screen. The tab row is restyled, and a child container swaps between an
 * OTC homepage fragment and a contract fragment. Button taps and EventBus events posted elsewhere
 * both take the same path: changeTitleBg repaints the buttons, then switchFragment hides whatever
 * currentFragment holds and adds or shows the target. EventBus registration lasts as long as the
 * view, from onCreateView to onDestroyView, so events arrive only while the buttons exist. The
 * spot tab is reached only through a TradingBean event, which restyles the buttons but does not
 * swap content.
 */
package com.selvolio.chainup.treaty

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.EntrustBean
import com.selvolio.chainup.bean.TradingBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.otc.bean.OTCEventBus4AssetBean
import com.selvolio.chainup.treaty.fragment.NewOTCHomepageFragment
import com.selvolio.chainup.treaty.fragment.TreatyFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
 * constants or param1 and param2 stay null.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TradeFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    var fragmentList: ArrayList<Fragment> =
        arrayListOf()

    private var titles: ArrayList<String> =
        arrayListOf("bibi", "otc", "contract")
    /**
     * Created once with the parent and reused on every switch, because switchFragment uses each
     * instance's isAdded state to choose between add and show.
     */
    val newOTCHome = NewOTCHomepageFragment()
    val treatyFragment = TreatyFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_trade, container, false)
        //  Register eventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            // The guard avoids a second registration when the view is recreated, since EventBus
            // rejects registering the same subscriber twice. It unregisters when the view is destroyed.
            EventBus.getDefault().register(this)
        }
        return view
    }

    /**
     * Mirrors the registration in onCreateView. Without it, a later event would reach
     * changeTitleBg after the view is gone and view!! would throw.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    /**
     * Clicks are wired here because setViewClick reads the fragment's view through view!!, which
     * is non-null only after onCreateView has returned.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setViewClick()
        initview()
    }

    fun setViewClick() {
        // The spot-trading tab has no action here
        view!!.findViewById<TextView>(R.id.btn_bb).setOnClickListener {
        }
        // Restyles before swapping content; the literal 2 equals OTCCONTENT.
        view!!.findViewById<TextView>(R.id.btn_otc).setOnClickListener {
            changeTitleBg(2)
            switchFragment(newOTCHome)
        }

        view!!.findViewById<TextView>(R.id.btn_contract).setOnClickListener {
            changeTitleBg(3)
            switchFragment(treatyFragment)
        }
    }

    /**
     * These are the indexes changeTitleBg matches on; the literals 1, 2 and 3 used elsewhere in
     * this class equal them.
     */
    companion object {
        const val BBCONTENT = 1
        const val OTCCONTENT = 2
        const val CONTRACTCONTENT = 3

        /**
         * The default empty strings mean a fragment built here always has both keys in its
         * arguments.
         */
        @JvmStatic
        fun newInstance(param1: String = "", param2: String = "") =
            TradeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    fun initview() {
    }

    /**
     * 切换Title
     */
    // 2 切换到otc
    fun changeTitleBg(index: Int) {
        // Each branch sets the background and text color of all three buttons, so the previous
        // selection needs no separate reset. An index outside 1..3 matches no branch and changes
        // nothing. If the fragment has no context, the `context ?: return` stops partway through,
        // which can leave some buttons restyled and others not.
        when (index) {
            BBCONTENT -> {
                view!!.findViewById<TextView>(R.id.btn_bb)
                    ?.setBackgroundResource(R.drawable.bg_trade_select_bb_title)
                view!!.findViewById<TextView>(R.id.btn_bb)
                    ?.setTextColor(ContextCompat.getColor(context ?: return, R.color.white))
                // The OTC button's drawable depends on isContractOpen(): true gives the otc-shaped
                // drawable, false gives the contract-shaped one.
                if (PublicInfoManager.isContractOpen()) {
                    view!!.findViewById<TextView>(R.id.btn_otc)
                        ?.setBackgroundResource(R.drawable.bg_trade_unselect_otc_title)
                } else {
                    view!!.findViewById<TextView>(R.id.btn_otc)
                        ?.setBackgroundResource(R.drawable.bg_trade_unselect_contract_title)
                }
                view!!.findViewById<TextView>(R.id.btn_otc)
                    ?.setTextColor(ContextCompat.getColor(context ?: return, R.color.main_color))

                view!!.findViewById<TextView>(R.id.btn_contract)
                    ?.setBackgroundResource(R.drawable.bg_trade_unselect_contract_title)
                view!!.findViewById<TextView>(R.id.btn_contract)
                    ?.setTextColor(ContextCompat.getColor(context ?: return, R.color.main_color))
            }
            OTCCONTENT -> {
                view!!.findViewById<TextView>(R.id.btn_bb)
                    ?.setBackgroundResource(R.drawable.bg_trade_unselect_bb_title)
                view!!.findViewById<TextView>(R.id.btn_bb)
                    ?.setTextColor(ContextCompat.getColor(context ?: return, R.color.main_color))

                if (PublicInfoManager.isContractOpen()) {
                    view!!.findViewById<TextView>(R.id.btn_otc)
                        ?.setBackgroundResource(R.drawable.bg_trade_select_otc_title)
                } else {
                    view!!.findViewById<TextView>(R.id.btn_otc)
                        ?.setBackgroundResource(R.drawable.bg_trade_select_contract_title)
                }
                view!!.findViewById<TextView>(R.id.btn_otc)
                    ?.setTextColor(ContextCompat.getColor(context ?: return, R.color.white))

                view!!.findViewById<TextView>(R.id.btn_contract)
                    ?.setBackgroundResource(R.drawable.bg_trade_unselect_contract_title)
                view!!.findViewById<TextView>(R.id.btn_contract)
                    ?.setTextColor(ContextCompat.getColor(context ?: return, R.color.main_color))
            }
            CONTRACTCONTENT -> {
                view!!.findViewById<TextView>(R.id.btn_bb)
                    ?.setBackgroundResource(R.drawable.bg_trade_unselect_bb_title)
                view!!.findViewById<TextView>(R.id.btn_bb)
                    ?.setTextColor(ContextCompat.getColor(context ?: return, R.color.main_color))

                view!!.findViewById<TextView>(R.id.btn_otc)
                    ?.setBackgroundResource(R.drawable.bg_trade_unselect_otc_title)
                view!!.findViewById<TextView>(R.id.btn_otc)
                    ?.setTextColor(ContextCompat.getColor(context ?: return, R.color.main_color))

                view!!.findViewById<TextView>(R.id.btn_contract)
                    ?.setBackgroundResource(R.drawable.bg_trade_select_contract_title)
                view!!.findViewById<TextView>(R.id.btn_contract)
                    ?.setTextColor(ContextCompat.getColor(context ?: return, R.color.white))
            }
        }
    }

    /**
     * Starts as a placeholder Fragment that this class never adds. After the first switch it
     * always refers to the child that is currently visible.
     */
    var currentFragment: Fragment = Fragment()
    private fun switchFragment(targetFragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        // Each child is added to the container once. Later switches only hide and show, so each
        // child keeps its views and state between tabs. commitAllowingStateLoss lets the commit
        // run even after state has been saved, but the change can then be lost when state is
        // restored.
        if (!targetFragment.isAdded) {
            //如果没有添加
            transaction.hide(currentFragment).add(
                R.id.fragment_container,
                targetFragment
            ).commitAllowingStateLoss()
        } else {
            transaction.hide(currentFragment).show(targetFragment).commitAllowingStateLoss()
        }
        // Set even when the target is already current; tapping OTC twice hides and shows the same
        // fragment in one transaction.
        currentFragment = targetFragment
    }


    /**
     * 切换币币
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TradingBean) {
        // Restyles the tab row only; the container keeps whichever child was visible.
        changeTitleBg(1)
    }

    /**
     * 切换到otc
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: com.selvolio.chainup.otc.bean.OTCEventBus4AssetBean) {
        // The event's contents are not read. Its type alone selects the OTC tab, with the same
        // effect as tapping btn_otc.
        changeTitleBg(2)
        switchFragment(newOTCHome)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EntrustBean) {
        changeTitleBg(3)
        switchFragment(treatyFragment)
    }
}
