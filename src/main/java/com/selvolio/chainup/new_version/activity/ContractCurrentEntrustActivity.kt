/*
 * Shows the open orders for one contract in a screen with a collapsing app bar and a
 * pull-to-refresh list. The contract id arrives as an intent extra set by enter2. Every load goes
 * through getOrderList4Contract, which replaces the adapter's whole data with the server's order
 * list. Loads run on each onResume, on pull-to-refresh, and when scrolling stops on the last item
 * while isScrollstatus is true. Cancelling an order from an item child click removes that row by
 * orderId and then reloads the list.
 */
package com.selvolio.chainup.new_version.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.treaty.ContractHistoryEntrustActivity
import com.selvolio.chainup.treaty.adapter.ContractCurrentEntrustOrderAdapter
import com.selvolio.chainup.treaty.bean.ActiveOrderListBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.StringUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_contract_current_entrust.*

class ContractCurrentEntrustActivity : NewBaseActivity() {

    // Read from the "contractId" extra in onCreate, or empty when the extra is missing. It is sent
    // unchanged to both the list and cancel requests.
    var contractId = ""
    var page = 1
    // Only while this is true does reaching the last item trigger another load. Pull-to-refresh
    // sets it back to true.
    var isScrollstatus = true

    var adapter = ContractCurrentEntrustOrderAdapter(arrayListOf())

    companion object {
        // Callers must pass the contract id here, because onCreate reads it back under the same
        // "contractId" key.
        fun enter2(context: Context, contractId: String) {
            var intent = Intent(context, ContractCurrentEntrustActivity::class.java)
            intent.putExtra("contractId", contractId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contract_current_entrust)
        contractId = intent?.getStringExtra("contractId") ?: ""
        ly_appbar?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Once the app bar has scrolled 140 pixels or more, the compact title replaces the
                // subtitle. For example, an offset of -150 shows tv_title, while -100 shows
                // tv_sub_title.
                if (Math.abs(verticalOffset) >= 140) {
                    tv_title?.visibility = View.VISIBLE
                    tv_sub_title?.visibility = View.GONE
                } else {
                    tv_title?.visibility = View.GONE
                    tv_sub_title?.visibility = View.VISIBLE
                }
            }
        })
        tv_history_order?.setOnClickListener {
            ContractHistoryEntrustActivity.enter2(
                getContext(),
                contractId
            )
        }
        iv_back?.setOnClickListener { finish() }
        initRefresh()
        rv_cur_entrust_contract?.setHasFixedSize(true)
        rv_cur_entrust_contract?.layoutManager = LinearLayoutManager(getContext())
        // If the list view is absent, the elvis return leaves onCreate before the adapter, empty
        // view and click listener are set.
        adapter.bindToRecyclerView(rv_cur_entrust_contract ?: return)
        rv_cur_entrust_contract?.adapter = adapter
        adapter.setEmptyView(R.layout.item_new_empty)

        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (adapter == null || adapter.data == null || adapter.data.isEmpty()) {
                return@setOnItemChildClickListener
            }
            try {
                // The cast and the index lookup sit inside try, so a bad position or a row of
                // another type is only printed and the click is ignored.
                val order = adapter.data[position] as ActiveOrderListBean.Order?
                val status = order?.status
                // Only orders with status 0, 1 or 3 are cancelled here. Clicks on rows with any
                // other status do nothing.
                if ((status == 0 || status == 1 || status == 3)) {
                    cancelOrder(order?.orderId.toString(), order?.contractId.toString(), position)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getOrderList4Contract()
    }

    fun initRefresh() {
        swipe_refresh?.setOnRefreshListener {
            page = 1
            isScrollstatus = true
            getOrderList4Contract()
        }
        rv_cur_entrust_contract?.setOnScrollListener(object : RecyclerView.OnScrollListener() {

            var lastVisibleItem: Int = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Fires when scrolling settles with the last adapter item visible. Since
                // lastVisibleItem is a zero-based position, a list of 20 items needs it to reach
                // 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter?.itemCount && isScrollstatus) {
                    page++
                    getOrderList4Contract()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Cached on every scroll event, so onScrollStateChanged can compare it with the
                // adapter count once the scroll settles.
                lastVisibleItem = (recyclerView?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            }
        })
    }

    private fun cancelOrder(orderId: String, contractId: String, position: Int) {
        HttpClient.instance.cancelOrder4Contract(orderId, contractId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    DisplayUtil.showSnackBar(window?.decorView, StringUtils.getString(R.string.cancel_order_suc))
                    // The row is found by orderId rather than by the clicked position, because a
                    // reload may have replaced the list while the request ran. Nothing is removed
                    // when the order is no longer present.
                    val index = adapter.data.indexOfFirst { it.orderId == orderId }
                    if (index >= 0) adapter.remove(index)
                    // Reloads afterwards so the list matches the server even when the local
                    // removal found nothing.
                    getOrderList4Contract()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    DisplayUtil.showSnackBar(window?.decorView, msg, false)
                }
            })
    }

    private fun getOrderList4Contract() {
        // Returns without sending any request when the user is not logged in.
        if (!LoginManager.checkLogin(this, false)) {
            return
        }
        HttpClient.instance.getOrderList4Contract(contractId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ActiveOrderListBean>() {
                override fun onHandleSuccess(t: ActiveOrderListBean?) {
                    Log.d(TAG, "=====合约的当前委托======$t")
                    swipe_refresh?.isRefreshing = false
                    // A null body, a null list or an empty list all clear the adapter. This lets
                    // its empty view show instead of stale rows.
                    if (t != null && t.orderList != null && t.orderList!!.isNotEmpty()) {
                        adapter.replaceData(t.orderList!!)
                    } else {
                        adapter.replaceData(arrayListOf())
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    // The spinner is stopped on failure as well as on success, so a failed refresh
                    // does not leave it spinning.
                    swipe_refresh?.isRefreshing = false
                    DisplayUtil.showSnackBar(window?.decorView, msg, false)
                    Log.d(TAG, "====getOrderList4Contract:code = $code,msg = $msg====")
                }
            })
    }
}
