/*
 * Shows one filtered list of the user's OTC orders and opens the buy or sell order page for a
 * tapped order. newInstance stores title, index and status as arguments, and onCreate reads them
 * back. onActivityCreated builds the adapter over list using the logged-in user's id. Each
 * onResume fetches the orders for status again on the io scheduler and refills list on the main
 * thread, so returning from an order page shows that order's new state.
 */
package com.selvolio.chainup.otc.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseeFragment
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.activity.otcTrading.NewVersionBuyOrderActivity
import com.selvolio.chainup.new_version.activity.otcTrading.NewVersionSellOrderActivity
import com.selvolio.chainup.otc.adapter.OTCOrderAdapter
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import com.selvolio.chainup.otc.bean.OTCOrderListBean
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_otc_order.*

/**
 * 我的场外订单的一页：status 为逗号分隔的订单状态（空为全部）；点一单进入买单或卖单页
 */
class OTCOrderFragment : BaseeFragment() {

    var title = ""
    var index = 0
    var status = ""
    // Shared with the adapter, which draws this same list; it is cleared and refilled in place.
    var list = ArrayList<OTCOrderDetailBean>()
    var adapter: OTCOrderAdapter? = null

    override fun setLayoutId() = R.layout.fragment_otc_order

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, the fields keep their empty defaults.
        arguments?.let {
            title = it.getString(TITLE) ?: ""
            index = it.getInt(INDEX)
            status = it.getString(STATUS) ?: ""
        }
    }

    // The adapter is built here because the synthetic rv_orders needs the fragment's view, which
    // exists by this point.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no user info, the id is 0.
        val myUid = LoginManager.getInstance().userInfoData?.id ?: 0
        adapter = OTCOrderAdapter(list, myUid)
        rv_orders.layoutManager = LinearLayoutManager(context)
        rv_orders.adapter = adapter
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = list[position]
            // Same test as the adapter's label: if the user is the buyer, the buy order page
            // opens; otherwise the sell page opens. Both are opened by the order's sequence.
            if (bean.buyer.uid == myUid) {
                NewVersionBuyOrderActivity.enter2(context!!, bean.sequence)
            } else {
                NewVersionSellOrderActivity.enter2(context!!, bean.sequence)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getOrderList4OTC()
    }

    private fun getOrderList4OTC() {
        // Only page 1, of up to 100 orders, is fetched. A user with 130 orders in this status sees
        // the first 100.
        HttpClient.instance.getOrderList4OTC(status, 1, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<OTCOrderListBean>() {
                    override fun onHandleSuccess(t: OTCOrderListBean?) {
                        // An answer that arrives after the view is gone is dropped, because the
                        // synthetic views it touches would be missing.
                        if (view == null) return
                        list.clear()
                        list.addAll(t?.orderList ?: arrayListOf())
                        adapter?.notifyDataSetChanged()
                        // tv_empty shows only when the fetch returned no orders.
                        tv_empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(msg)
                    }
                })
    }

    companion object {
        private const val TITLE = "title"
        private const val INDEX = "index"
        private const val STATUS = "status"

        fun newInstance(title: String, index: Int, status: String): OTCOrderFragment {
            val fragment = OTCOrderFragment()
            fragment.arguments = Bundle().apply {
                putString(TITLE, title)
                putInt(INDEX, index)
                putString(STATUS, status)
            }
            return fragment
        }
    }
}
