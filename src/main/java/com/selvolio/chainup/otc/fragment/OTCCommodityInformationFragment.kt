/*
 * Shows one market's OTC advert list for the buy or sell side, loads it page by page from
 * HttpClient.mainSearch, and opens a buy or sell screen when an advert is tapped. newInstance
 * stores the market, side and filters in arguments, and onCreate copies them to fields.
 * onActivityCreated wires swipe refresh and scroll paging, and onResume issues a load. Every load
 * goes through getMainSearch. Its success callback either replaces the rows in place through the
 * list overload of refreshData, or trims, appends and rebuilds the adapter through initData,
 * sharing page and isScrollstatus across all load paths.
 */
package com.selvolio.chainup.otc.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.otc.OTCCommdityBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.activity.BuyActivity
import com.selvolio.chainup.otc.activity.OTCFundsPwdActivity
import com.selvolio.chainup.otc.activity.SellActivity
import com.selvolio.chainup.otc.adapter.OTCCommodityInformationAdapter
import com.selvolio.chainup.otc.dialog.DialogUtil
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Argument keys read back in onCreate. The value stored under NUMBERCODE becomes the numberCode
 * argument of each request, while the request's isBlockTrade argument is always passed as an empty
 * string.
 */
const val NUMBERCODE = "isBlockTrade"
const val PAYCOIN = "payCoin"
const val PAYMENT = "payment"

//首页列表页面

class OTCCommodityInformationFragment : Fragment() {

    private var marketName = ""
    private var curIndex = 0
    /**
     * 0 requests the BUY side and opens BuyActivity on tap; 1 requests SELL and opens
     * SellActivity; any other value also requests SELL but opens nothing.
     */
    private var curType = 0
    var adapter: OTCCommodityInformationAdapter? = null
    private var numbercode: String = ""
    private var payCoin: String = "CNY"
    private var payment: String = ""
    /**
     * Set to false once a page returns fewer than 20 rows, and back to true by every page-1
     * reload.
     */
    var isScrollstatus: Boolean = true//是否允许上拉加载
    /**
     * Rows from all loaded pages in page order; getMainSearch and the list overload of refreshData
     * change it in place.
     */
    var list: ArrayList<OTCCommdityBean.AdvertListBean> = ArrayList()//交易列表
    val pageSize: Int = 20
    /**
     * Page to request next; incremented before a scroll load and reset to 1 by swipe refresh and
     * the five-argument refreshData, but left as it is by the reload in onResume.
     */
    var page: Int = 1

    companion object {
        //判断是买还是卖
        @JvmStatic
        fun newInstance(param1: String, param2: Int, param3: Int, numbercode: String, payCoin: String, payment: String) =
            OTCCommodityInformationFragment().apply {
                // param2 is stored as cur_index and param3 as cur_type, so newInstance("USDT", 2,
                // 1, ...) gives a SELL page at position 2.
                arguments = Bundle().apply {
                    putString("market_name", param1)
                    putString(NUMBERCODE, numbercode)
                    putString(PAYCOIN, payCoin)
                    putString(PAYMENT, payment)
                    putInt("cur_type", param3)
                    putInt("cur_index", param2)

                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing strings become empty, so when arguments exist, payCoin loses its "CNY"
            // default unless its key was set.
            marketName = it.getString("market_name") ?: ""
            numbercode =
                it.getString(NUMBERCODE) ?: ""
            payCoin =
                it.getString(PAYCOIN) ?: ""
            payment =
                it.getString(PAYMENT) ?: ""
            curIndex = it.getInt("cur_index")
            curType = it.getInt("cur_type")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_otc_commdity_information, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listeners are attached before the spinner is turned on; the spinner stays on until a
        // load's success or error callback turns it off.
        onSelectClick()
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.measure(0, 0)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
            true
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so coming back re-requests the current page;
        // the trim in getMainSearch keeps that from duplicating rows.
        initView()

    }

    fun initView() {

        // Uses refresh=false, so the result goes through initData and a new adapter, even on the
        // first load.
        getMainSearch(
            if (curType == 0) "BUY" else "SELL",
            marketName,
            "",
            payCoin,
            payment,
            "",
            numbercode,
            pageSize,
            page,
            false
        )
    }

    /**
     * A status of -1 keeps the current side. An empty marketName keeps the stored market, which
     * the request below uses.
     */
    fun refreshData(
        status: Int,
        numbercode: String,
        payCoin: String,
        payment: String,
        marketName: String
    ) {
        if (status != -1) {
            this.curType = status
        }
        // The filters are stored even when status is -1, so later swipe and scroll loads reuse
        // them.
        this.payCoin = payCoin
        this.numbercode = numbercode
        this.payment = payment
        if (!TextUtils.isEmpty(marketName)) {
            this.marketName = marketName
        }
        // The list restarts at page 1 with loading more re-enabled.
        page = 1
        isScrollstatus = true
        // refresh=true sends a non-null response to the list overload of refreshData, which swaps
        // the rows in place instead of building an adapter.
        getMainSearch(
            if (curType == 0) "BUY" else "SELL",
            this.marketName,
            "",
            payCoin,
            payment,
            "",
            numbercode,
            pageSize,
            page,
            true
        )
    }

    fun onSelectClick() {
        // Swipe refresh restarts from page 1 and replaces the rows in place, the same as the
        // five-argument refreshData.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.setOnRefreshListener {
            page = 1
            isScrollstatus = true
            getMainSearch(
                if (curType == 0) "BUY" else "SELL",
                marketName,
                "",
                payCoin,
                payment,
                "",
                numbercode,
                pageSize,
                page,
                true
            )
        }

        view!!.findViewById<RecyclerView>(R.id.fragment_otc_commdity_list).setOnScrollListener(object :
            RecyclerView.OnScrollListener() {

            // Updated on each scroll so that the idle-state check sees where scrolling stopped.
            var lastVisibleItem: Int = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                lastVisibleItem =
                    (recyclerView?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Example: after scrolling to position 19 with 20 rows loaded, visibleItemCount is
                // 20 and equals itemCount, so page 2 is requested.
                val visibleItemCount = lastVisibleItem + 1
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Fires only when scrolling stops with the last row visible and more pages may
                    // exist; ++page advances the shared counter before the request goes out.
                    if (adapter != null && visibleItemCount == adapter!!.itemCount && isScrollstatus) {
                        getMainSearch(
                            if (curType == 0) "BUY" else "SELL",
                            marketName,
                            "",
                            payCoin,
                            payment,
                            "",
                            numbercode,
                            pageSize,
                            ++page,
                            false
                        )
                    }
                }
            }
        })
    }

    fun initData(list: ArrayList<OTCCommdityBean.AdvertListBean>) {
        // A null activity, as when the fragment is detached, returns here as well.
        if (activity?.isFinishing != false || activity?.isDestroyed != false || !isAdded) {
            return
        }
        // Stops when the list view is not in the layout.
        view!!.findViewById<RecyclerView>(R.id.fragment_otc_commdity_list) ?: return
        // Each non-refresh load builds a new adapter over the given list.
        adapter = OTCCommodityInformationAdapter(list, marketName)
        view!!.findViewById<RecyclerView>(R.id.fragment_otc_commdity_list)
            ?.layoutManager =
            LinearLayoutManager(context)
        adapter?.bindToRecyclerView(view!!.findViewById(R.id.fragment_otc_commdity_list))
        adapter?.setEmptyView(R.layout.ly_empty_withdraw_address)
        view!!.findViewById<RecyclerView>(R.id.fragment_otc_commdity_list).adapter = adapter
        // Checks run in order: login, authLevel 1, fund password set, then Utils.isFastClick().
        // Any failure stops before a trade screen opens.
        adapter!!.setOnItemChildClickListener { adapter, view, position ->

            if (!LoginManager.checkLogin(this@OTCCommodityInformationFragment, true)) {
                return@setOnItemChildClickListener
            }
            val userInfoData = LoginManager.getInstance().getUserInfoData()
            if (userInfoData != null && userInfoData.authLevel == 1) {

            } else {
                ToastUtils.showToast(getString(R.string.otc_please_cert))
                return@setOnItemChildClickListener
            }
            if (userInfoData.isCapitalPwordSet == 0) {
                // With no nickname the tip asks for real-name entry, otherwise for setting the
                // fund password; the dialog's listener opens OTCFundsPwdActivity in both cases.
                var tips = if (TextUtils.isEmpty(LoginManager.getInstance().userInfoData.nickName)) {
                    getString(R.string.otc_please_real_name)
                } else {
                    getString(R.string.toast_not_set_asset_pass)
                }
                DialogUtil.showDialog(context!!, tips, getString(R.string.otc_goto_set), object : DialogUtil.ConfirmListener {
                    override fun click(pos: Int) {
                        OTCFundsPwdActivity.enter2(context!!, if (userInfoData.isCapitalPwordSet == 0) 1 else 0)
                    }
                })
                return@setOnItemChildClickListener
            }
            // Reads from the lambda's adapter parameter, which shadows the field.
            var datas = adapter.data[position] as OTCCommdityBean.AdvertListBean

            if (Utils.isFastClick()) {
                // Only 0 and 1 open a screen; any other curType does nothing.
                when (curType) {
                    0 -> {
                        BuyActivity.enter2(context!!, datas.advertId)
                    }
                    1 -> {
                        SellActivity.enter2(context!!, datas.advertId)
                    }
                }
            }
        }
    }

    //刷新数据
    fun refreshData(datas: ArrayList<OTCCommdityBean.AdvertListBean>) {
        // Replaces the rows in place and redraws through whatever adapter is current, without
        // building a new one.
        list?.clear()
        list?.addAll(datas!!)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Runs the search on an IO thread and handles the result on the main thread; refresh chooses
     * between in-place replacement and trim, append and rebuild. price defaults to empty, and no
     * caller here passes it.
     */
    fun getMainSearch(
        side: String,
        symbol: String,
        isBlockTrade: String,
        payCoin: String,
        payment: String,
        sort: String,
        numberCode: String,
        pageSize: Int,
        page: Int,
        refresh: Boolean, price: String = ""
    ) {
        Log.e("devlog", "payCoin :"+payCoin)
        HttpClient.instance.mainSearch(
            side, symbol, isBlockTrade, payCoin, payment, sort,
            numberCode,pageSize, page,price
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCCommdityBean>() {

                override fun onHandleSuccess(result: OTCCommdityBean?) {
                    result?.run {
                        // A missing advertList empties the rows on refresh; otherwise initData
                        // rebuilds the adapter over the rows already held, so the empty view can
                        // show.
                        if (result.advertList == null) {
                            if (refresh) {
                                list.clear()
                                adapter?.notifyDataSetChanged()
                            } else {
                                initData(list)
                            }
                        } else {
                            // A short page ends paging, e.g. 13 rows stops later scroll loads; the
                            // limit is written as 20 here rather than read from pageSize.
                            if (result.advertList!!.size < 20) {
                                isScrollstatus = false
                            }
                            if (refresh) {
                                refreshData(result.advertList!!)
                            } else {
                                // Rows from this page onward are dropped and the response is
                                // appended, and initData gives the list to a fresh adapter.
                                val keep = (page - 1) * pageSize
                                // Example: reloading page 3 while holding 55 rows gives keep 40,
                                // so rows 40 to 54 are cleared before the new page is added.
                                if (list.size > keep) {
                                    list.subList(keep, list.size).clear()
                                }
                                list.addAll(result.advertList!!)
                                initData(list)
                            }

                        }
                    }
                    // Reached on every successful response, including a null result.
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing=false
                }

                // An error also clears the rows and redraws, so the list goes empty while the
                // toast shows.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                        false
                    list?.clear()
                    adapter?.notifyDataSetChanged()
                    ToastUtils.showToast(msg)
                }
            })
    }
}
