/*
 * Shows the logged-in user's open orders for the current trading pair and lets the user cancel
 * them from the list. Each onResume fetches the orders. The result replaces `list`, and initView
 * then rebuilds a fresh CurrentEntrustAdapter around it. A tap on a row's child view sends a
 * cancel request for orders in a cancellable status. On success, that row is removed from
 * whichever adapter is current, without a reload. A collapsing app bar swaps a subtitle for the
 * title once it has scrolled far enough.
 */
package com.selvolio.chainup.new_version.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.trade.EntrustBean
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.adapter.CurrentEntrustAdapter
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.ui.newi.NewBaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_current_entrust.*

class CurrentEntrustActivity : NewBaseActivity() {
    // Backing list for the adapter. Each successful load replaces it with a new list rather than
    // filling it, so initView must run afterwards for the screen to show it.
    var list: ArrayList<Order> = ArrayList(10)
    // Assigned by initView, which onCreate calls before any click or network callback can read it.
    // It is reassigned on every reload.
    lateinit var curEntrustAdapter: CurrentEntrustAdapter
    // Read once when the activity is constructed, so every load uses this pair's symbol even if
    // the current pair changes while the activity lives.
    val coinMapBean = PublicInfoManager.getInstance().currentCoinMap
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_current_entrust)
        setContext(this)
        initView()
        ly_appbar?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                Log.d(TAG, "=====滑动距离:" + Math.abs(verticalOffset) + "======")
                // The offset is 0 when the bar is fully expanded and grows more negative as it
                // collapses. An offset of -160 gives 160, which shows the title and hides the
                // subtitle.
                if (Math.abs(verticalOffset) >= 150) {
                    tv_title?.visibility = View.VISIBLE
                    tv_sub_title?.visibility = View.GONE
                } else {
                    tv_title?.visibility = View.GONE
                    tv_sub_title?.visibility = View.VISIBLE
                }
            }
        })
        ic_close?.setOnClickListener {
            finish()
        }
        tv_history_order?.setOnClickListener {
            HistoryEntrustActivity.enter2(context)
        }
    }

    // Reloading here also refreshes the list after returning from the history screen or from the
    // background.
    override fun onResume() {
        super.onResume()
        getCurrentEntrust()
    }

    // Creates a new adapter around whatever `list` holds at call time. It runs once in onCreate
    // with the empty list and again after each successful load.
    fun initView() {
        curEntrustAdapter = CurrentEntrustAdapter(list)
        rv_all_entrust?.layoutManager = LinearLayoutManager(context)
        rv_all_entrust?.let {
            // The adapter is bound to the RecyclerView before the empty view is set, so the empty
            // layout is inflated against it. An empty list then shows that layout instead of rows.
            curEntrustAdapter.bindToRecyclerView(it)
            curEntrustAdapter.setEmptyView(R.layout.item_new_empty)
        }
        rv_all_entrust?.adapter = curEntrustAdapter
        curEntrustAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                adapter?.let {
                    // The position is used as an index into adapter data. A wrong type or
                    // out-of-range index would throw, which is why the lookup sits in the try
                    // block below.
                    if (!it.data.isNullOrEmpty()) {
                        try {
                            val order = it.data[position] as Order?
                            val orderState = order?.status
                            // Only orders in status 0, 1 or 3 can be cancelled
                            if (orderState != null && orderState == 0 ||
                                    orderState != null && orderState == 1 ||
                                    orderState != null && orderState == 3 ) {

                                // The cancel symbol is the base coin followed by the count coin,
                                // in lower case: base "BTC" and count "USDT" give "btcusdt".
                                deleteOrder(order!!.id.toString(), "${order.baseCoin}${order.countCoin}".toLowerCase(), position)
                            }
                        } catch (e: Exception) {
                            // Failures here are only printed, so a bad tap does nothing visible.
                            e.printStackTrace()
                        }



                    }
                }
            }
        }
    }

    // Returns silently when logged out, leaving the previous list on screen. Otherwise it fetches
    // on the io scheduler and handles the result on the main thread.
    private fun getCurrentEntrust() {
        if (!LoginManager.getInstance().isLogined) return
        showProgressDialog()
        HttpClient.instance.getNewEntrust(coinMapBean.symbol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<EntrustBean>() {
                    public override fun onHandleSuccess(bean: EntrustBean?) {
                        cancelProgressDialog()
                        // A null bean or null order list becomes an empty list, so the adapter
                        // shows its empty view.
                        list = ArrayList(bean?.orderList ?: emptyList<Order>())
                        initView()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        // On error, the existing list stays as it is and the message is shown in a
                        // snackbar.
                        DisplayUtil.showSnackBar(window?.decorView,msg, false)
                        Log.d(TAG, "======error:==" + code + ":msg+" + msg)
                    }
                })
    }


    // Sends the cancel request without a progress dialog, so the list stays usable while it runs.
    private fun deleteOrder(order_id: String, symbol: String, pos: Int) {
        HttpClient.instance.cancelOrder(order_id, symbol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    public override fun onHandleSuccess(`object`: Any?) {
                        // Removes the row locally instead of reloading. The row is looked up by
                        // order id in the current adapter data.
                        val idx = curEntrustAdapter.data.indexOfFirst { (it as? Order)?.id.toString() == order_id }
                        // If the order is no longer in the data, idx is -1 and nothing is removed,
                        // but the success snackbar still shows.
                        if (idx >= 0) curEntrustAdapter.remove(idx)
                        DisplayUtil.showSnackBar(window?.decorView,context?.getString(R.string.common_tip_cancelSuccess))
                    }

                    // This error overload gets only a message; a null message becomes an empty
                    // snackbar text.
                    override fun onHandleError(msg: String?) {
                        super.onHandleError(msg)
                        DisplayUtil.showSnackBar(window?.decorView,msg ?: "", false)
                    }
                })
    }

    companion object {
        /**
         * Starts the activity with no extras; the pair comes from PublicInfoManager instead.
         */
        fun enter2(context: Context) {
            val intent = Intent(context, CurrentEntrustActivity::class.java)
            context.startActivity(intent)
        }
    }
}
