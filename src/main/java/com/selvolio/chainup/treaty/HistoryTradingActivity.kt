/*
 * Shows the logged-in user's contract cash-flow history as a paged list with pull-to-refresh and
 * load-more on scroll. onCreate fetches page 1, and each non-empty page is appended through
 * initView, which builds the adapter on the first one. A swipe refresh resets page to 1 and
 * replaces the rows through refreshData. The shared list, the page counter and isScrollstatus tie
 * these paths together: a reply with fewer than pageSize rows clears isScrollstatus, which stops
 * scroll loads until the next refresh. Nothing is fetched when the login check fails.
 */
package com.selvolio.chainup.treaty

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.treaty.adapter.HistoryTradingAdapter
import com.selvolio.chainup.treaty.bean.ContractCashFlowBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_history_trading.*

class HistoryTradingActivity : NewBaseActivity() {
    companion object{
        fun enter2(context: Context) {
            val intent = Intent(context, HistoryTradingActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Created only when the first non-empty page arrives and stays null until then, so scroll
    // events before that do nothing.
    var adapter: HistoryTradingAdapter? = null
    // True while the last reply was a full page, so another page may exist.
    var isScrollstatus = true
    val pageSize = 20
    // Next page to request; raised before a load-more and lowered again if that load fails.
    var page = 1
    var list = arrayListOf<ContractCashFlowBean.Transactions>()
    // Stays true until a non-empty page arrives, and decides whether initView builds the adapter
    // or only notifies it.
    var isFristGetDate = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_trading)
        loopOrderList4Contract()
        onSelectClick()
    }

    // The adapter wraps this same list object, so later appends and clears show up after
    // notifyDataSetChanged.
    fun initView(bean: ArrayList<ContractCashFlowBean.Transactions>) {
        list.addAll(bean)
        if (!isFristGetDate) {
            adapter?.notifyDataSetChanged()
            return
        }
        adapter = HistoryTradingAdapter(list)
        recycler_view.layoutManager = LinearLayoutManager(this)
        adapter?.bindToRecyclerView(recycler_view)
        recycler_view.adapter = adapter
        adapter?.setEmptyView(R.layout.item_new_empty)
    }

    fun onSelectClick() {
        // Refresh restarts at page 1 and allows loading more again; refresh=true makes a non-empty
        // reply replace the rows instead of appending them.
        swipe_refresh?.setOnRefreshListener {
            page = 1
            isScrollstatus = true
            loopOrderList4Contract(pageSize, page, true)
        }
        recycler_view.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            var lastVisibleItem = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast relies on the LinearLayoutManager set in initView.
                lastVisibleItem = (recyclerView?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling stops on the last item, load the next page
                if (newState == 0) {
                    // With 20 rows shown, a last visible position of 19 gives 20, which equals
                    // itemCount, so page 2 is requested.
                    val totalItemCount = lastVisibleItem + 1
                    adapter?.let {
                        if (totalItemCount == it.itemCount && isScrollstatus) {
                            page++
                            loopOrderList4Contract(pageSize, page)
                        }
                    }
                }
            }
        })
    }

    // Clears and refills the list in place because the adapter holds the same object.
    fun refreshData(datas: ArrayList<ContractCashFlowBean.Transactions>) {
        list?.let {
            it.clear()
        }
        list?.addAll(datas)
        adapter?.notifyDataSetChanged()
    }

    @SuppressLint("CheckResult")
    private fun loopOrderList4Contract(pageSize: Int = 20, page: Int = 1, refresh: Boolean = false) {
        if (!LoginManager.checkLogin(this@HistoryTradingActivity, false)) {
            return
        }
        // The request runs on an IO thread and the callbacks run on the main thread, so they can
        // touch views.
        HttpClient.instance.getCashFlow4Contract(pageSize, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<ContractCashFlowBean>() {
                    override fun onHandleSuccess(bean: ContractCashFlowBean?) {
                        if (bean != null) {
                            // A null or empty page adds no rows, but the refresh spinner is
                            // still stopped below.
                            if (bean.transactionsList != null && bean.transactionsList.isNotEmpty()) {
                                // If a refresh arrives before any adapter exists, initView is used
                                // instead so the adapter gets built.
                                if (refresh && adapter != null) {
                                    refreshData(bean.transactionsList as ArrayList<ContractCashFlowBean.Transactions>)
                                } else {
                                    initView(bean.transactionsList as ArrayList<ContractCashFlowBean.Transactions>)
                                }
                                isFristGetDate = false
                            }
                        }
                        // For example, 20 rows keep load-more on, while 7 rows or a null reply
                        // turn it off.
                        isScrollstatus = (bean?.transactionsList?.size ?: 0) >= pageSize
                        swipe_refresh?.isRefreshing = false
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        ToastUtils.showToast(msg)
                        // A failed load-more rolls page back so the next scroll retries the same
                        // page; refreshes and page 1 leave it unchanged.
                        if (!refresh && page > 1) {
                            this@HistoryTradingActivity.page--
                        }
                        swipe_refresh?.isRefreshing = false
                    }
                })
    }


}
