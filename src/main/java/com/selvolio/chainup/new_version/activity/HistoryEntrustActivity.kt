/*
 * Lists the logged-in user's past orders and lets a filter panel narrow them. Each onResume loads
 * with default filters. Confirming the filter panel turns its numeric choices into request strings
 * and loads again with them. Every load, successful or failed, replaces `orderList` and rebuilds
 * the adapter through initView. A collapsing app bar swaps the subtitle for the title past a fixed
 * scroll offset.
 */
package com.selvolio.chainup.new_version.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.trade.EntrustBean
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.adapter.HistoryEntrustAdapter
import com.selvolio.chainup.new_version.view.ScreeningPopupWindowView
import com.selvolio.chainup.ui.newi.NewBaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_history_entrust.*

class HistoryEntrustActivity : NewBaseActivity() {
    var isfrist = false
    // Replaced by each load, or cleared on error, and then handed to a new adapter by initView.
    var orderList: ArrayList<Order> = ArrayList()
    var coinList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_entrust)
        setContext(this)
        this.setSupportActionBar(anim_toolbar)
        ly_appbar?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The title appears once the bar has collapsed by 140 or more. For example, an
                // offset of -150 gives 150, which shows the title.
                if (Math.abs(verticalOffset) >= 140) {
                    tv_title?.visibility = View.VISIBLE
                    tv_sub_title?.visibility = View.GONE
                } else {
                    tv_title?.visibility = View.GONE
                    tv_sub_title?.visibility = View.VISIBLE
                }
            }
        })

        // Sorted market names are copied once at creation and passed to the filter panel as its
        // choices.
        coinList = ArrayList(PublicInfoManager.getSortedMarkets())
        spw_layout.setCommissionedUnit(coinList)

        initView()
        setOnClick()
    }

    fun setOnClick() {
        iv_back?.setOnClickListener {
            finish()
        }
        right_icon?.setOnClickListener {
            // The right icon toggles the filter panel between shown and gone.
            if (spw_layout != null && spw_layout!!.visibility == View.VISIBLE) {
                spw_layout?.visibility = View.GONE
            } else {
                spw_layout?.visibility = View.VISIBLE

                if (isfrist) {
                    isfrist = false
                    spw_layout?.setMage()
                }
            }
        }
        spw_layout?.setCommissIonedListener(object : ScreeningPopupWindowView.CommissIonedListener {
            override fun confirmCommissioned(isshowCancelled: Boolean, baseCoin: String, symbol: String, direction: Int, type: Int, startTime: String, endTime: String) {
                var orderType = ""
                var isShowCanced = if (isshowCancelled) "1" else "0"
                // Direction 1 becomes "BUY" and 2 becomes "SELL". Any other value leaves the side
                // empty, the same as the default side in getHistoryEntrust.
                when (direction) {
                    1 -> {
                        orderType = "BUY"
                    }
                    2 -> {
                        orderType = "SELL"
                    }
                }

                var priceType = ""
                // Type 1 becomes "limit" and 2 becomes "market". Any other value leaves the type
                // empty.
                when (type) {
                    1 -> priceType = "limit"
                    2 -> priceType = "market"
                }
                // The symbol is the two strings joined with their case kept; "BTC" and "USDT" give
                // "BTCUSDT".
                var mbaseCoin = baseCoin + symbol
                getHistoryEntrust(isShowCanced, orderType, priceType, startTime, endTime, mbaseCoin)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Every call here uses all the defaults, so filters chosen earlier are not reapplied when
        // the screen resumes.
        getHistoryEntrust()
    }


    // Creates a new adapter on every call, binding it before setting the empty layout so an empty
    // list shows that layout.
    fun initView() {
        val historyEntrustAdapter = HistoryEntrustAdapter(orderList)
        rv_history_entrust.layoutManager = LinearLayoutManager(context)
        rv_history_entrust.adapter = historyEntrustAdapter
        historyEntrustAdapter.bindToRecyclerView(rv_history_entrust)
        historyEntrustAdapter.setEmptyView(R.layout.item_new_empty)
    }


    // The defaults include cancelled orders ("1") and send empty side, type and times. The symbol
    // default is read from PublicInfoManager at each call, so it follows the current pair.
    private fun getHistoryEntrust(
            isShowCanceled: String = "1"
            , side: String = ""
            , type: String = ""
            , startTime: String = ""
            , endTime: String = ""
            , symbol: String = PublicInfoManager.getInstance().currentCoinMap.symbol
    ) {
        // Returns silently when logged out, leaving the existing list on screen.
        if (!LoginManager.getInstance().isLogined) return
        showProgressDialog()
        HttpClient.instance.getHistoryEntrust4(symbol, "1000", "1", isShowCanceled, side, type, startTime, endTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<EntrustBean>() {
                    public override fun onHandleSuccess(bean: EntrustBean?) {
                        cancelProgressDialog()
                        Log.d(TAG, "======获取历史委托：=====" + bean)
                        // A null bean or null order list becomes an empty list, which shows the
                        // empty view.
                        orderList = ArrayList(bean?.orderList ?: emptyList<Order>())

                        initView()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        // Clearing on error means results from a previous filter are not left on
                        // screen; the empty view is shown instead.
                        orderList.clear()
                        initView()
                        Log.d(TAG, "======error:==" + code + ":msg+" + msg)
                    }
                })
    }

    companion object {
        /**
         * Starts the activity with no extras; the filters and pair come from defaults and
         * PublicInfoManager.
         */
        fun enter2(context: Context) {
            val intent = Intent(context, HistoryEntrustActivity::class.java)
            context.startActivity(intent)
        }
    }
}
