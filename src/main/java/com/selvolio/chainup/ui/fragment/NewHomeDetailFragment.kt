/*
 * Shows up to ten homepage trade entries in a list, built one of two ways depending on whether the
 * "cur_type" argument is "deal". newInstance stores the market name, type and index in the
 * arguments and keeps the WrapContentViewPager reference; initData reads the arguments back, and
 * initView() hands the root view to that pager at curIndex. Each onFragmentResume fetches once and
 * also starts a one-minute timer that fetches again, and onFragmentPause disposes the timer. Each
 * successful fetch rebuilds the list through initView(datas).
 */
package com.selvolio.chainup.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log

import com.selvolio.chainup.R
import com.selvolio.chainup.base.LazyLoadBaseFragment
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.activity.MarketDetail4Activity
import com.selvolio.chainup.new_version.adapter.NewHomepageBottomClinchDealAdapter
import com.selvolio.chainup.new_version.utils.DisplayUtil
import com.selvolio.chainup.ui.adapter.NewHomepageMarketAdapter
import com.selvolio.chainup.util.NewHomePageUtils
import com.selvolio.chainup.wedegit.WrapContentViewPager

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_new_home_detail.*

class NewHomeDetailFragment : LazyLoadBaseFragment() {
    override fun setLayoutId() = R.layout.fragment_new_home_detail

    private var marketName: String? = null
    var tradeType: String = ""
    private var curIndex: Int = 0
    private var bottomMarketAdapter: NewHomepageMarketAdapter? = null
    private var bottomDealAdapter: NewHomepageBottomClinchDealAdapter? = null
    // Holds the timer subscription captured in onSubscribe. Each resume starts a new timer and
    // replaces this value, so only the latest one is kept.
    var disposable:  Disposable?= null
    // This is set only by newInstance and is not saved in the Bundle. An instance created any
    // other way has null here, and initView() then skips the pager call.
    private var viewPager: WrapContentViewPager? = null
    var symbols = arrayListOf<CoinMapBean>()
    var tickList = arrayListOf<QuotesData.Tick>()
    companion object {
        @JvmStatic fun newInstance(param1: String, param2: Int, chooseType: String, viewPager: WrapContentViewPager) =
            NewHomeDetailFragment().apply {
                this.viewPager = viewPager
                arguments = Bundle().apply {
                    putString("market_name", param1)
                    putString("cur_type", chooseType)
                    putInt("cur_index", param2)
                }
            }
    }
    override fun initData() {
        arguments?.let {
            marketName = it.getString("market_name")
            // newInstance always puts "cur_type", so the !! holds for instances built there. A
            // missing key would throw here.
            tradeType = it.getString("cur_type")!!
            curIndex =  it.getInt("cur_index")
        }
    }

    override fun initView() {
        // This uses curIndex, so it needs initData to have run first; otherwise the index stays 0.
        if (viewPager != null && viewPager != null) viewPager!!.setObjectForPosition(rootView, curIndex)
    }

    override fun onFragmentResume() {
        // The first load happens at once. Observable.interval waits one full period before its
        // first tick, so later loads follow at about one, two, three minutes and so on.
        getdata(tradeType)
        refreshDetailsProblem()
    }

    override fun onFragmentPause() {
        if ((disposable != null)) {
            // Only the most recently stored subscription is disposed, and only if it is still
            // live.
            disposable?.takeIf {
                !it.isDisposed
            }?.dispose()
        }
    }

    fun initView(datas:ArrayList<HomepageTradeBean>){
        // The guard skips rebuilding when a network result arrives after the activity is finishing
        // or destroyed, or after the fragment is detached.
        if (activity!=null && !activity!!.isFinishing && activity!=null && !activity!!.isDestroyed && isAdded){
            if (rv_market_detail == null) return
            // Only the first ten entries are shown. For example, 15 entries become a copy of items
            // 0 to 9, while a list of ten or fewer is used as is.
            var bottomData = if (!datas.isEmpty() && datas.size > 10) {
                ArrayList(datas.subList(0,10))
            }else datas
            // The "deal" type lists the raw beans under 24-hour and latest-price headers, with the
            // latest price in the currency from RateManager. Any other type lists what
            // NewHomePageUtils.getSymbols returns, under price-limit headers.
            if (tradeType == "deal"){
                tv_24h_title?.text = "${context?.getString(R.string.home_text_deal24hour)}(BTC)"
                tv_new_price_title?.text = "${context?.getString(R.string.home_text_dealLatestPrice)}(${RateManager.getCurrencyLang()})"
                bottomDealAdapter = NewHomepageBottomClinchDealAdapter(bottomData)
                rv_market_detail?.adapter = bottomDealAdapter
                rv_market_detail?.layoutManager = LinearLayoutManager(context)
                rv_market_detail?.isNestedScrollingEnabled =false
                bottomDealAdapter?.bindToRecyclerView(rv_market_detail!!)
                // An empty list shows the item_new_empty layout instead of rows.
                bottomDealAdapter?.setEmptyView(R.layout.item_new_empty)
                bottomDealAdapter?.setOnItemClickListener { adapter, _, position ->
                    val tickBean = adapter.data[position] as HomepageTradeBean
                    if (!TextUtils.isEmpty(tickBean.getSymbol())) {
                        Log.d(TAG, "=====成交榜的SYMBOL:${tickBean.getSymbol()}=====")
                        // The symbol is first passed through DataManager.isExistMarket, and the
                        // coin map is then looked up by the result. It is posted to
                        // MarketDetail4Activity's LiveData before enter2 opens that activity.
                        val mSymbol = DataManager.isExistMarket(tickBean.getSymbol())
                        val coinMapBean = DataManager.getCoinMapBySymbol(mSymbol)
                        MarketDetail4Activity.liveData4CoinMapBean.postValue(coinMapBean)
                        MarketDetail4Activity.enter2(context!!)

                    } else {
                        // Rows with an empty symbol are dropped from the adapter when tapped,
                        // rather than opening anything.
                        adapter.remove(position)
                    }
                }
            }else {
                tv_24h_title?.text =context?.getString(R.string.common_text_priceLimit)
                tv_new_price_title?.text =context?.getString(R.string.home_text_dealLatestPrice)
                val symbol = NewHomePageUtils.getSymbols(bottomData)
                bottomMarketAdapter = NewHomepageMarketAdapter(symbol)
                rv_market_detail?.adapter = bottomMarketAdapter
                rv_market_detail?.layoutManager = LinearLayoutManager(context)
                rv_market_detail?.isNestedScrollingEnabled =false
                bottomMarketAdapter?.bindToRecyclerView(rv_market_detail!!)
                bottomMarketAdapter?.setEmptyView(R.layout.item_new_empty)
                bottomMarketAdapter?.setOnItemClickListener { adapter, _, position ->
                    val tickBean = adapter.data[position] as HomepageTradeBean
                    if (!TextUtils.isEmpty(tickBean.getSymbol())) {
                        val coinMapBySymbol = DataManager.getCoinMapBySymbol(tickBean.getSymbol())
                        MarketDetail4Activity.liveData4CoinMapBean.postValue(coinMapBySymbol)
                        MarketDetail4Activity.enter2(context!!)

                    } else {
                        adapter.remove(position)
                    }
                }
            }
        }

    }

    fun refreshDetailsProblem(){
        // Ticks arrive on RxJava's computation scheduler and are moved to the main thread before
        // each one calls getdata with the current tradeType.
        Observable.interval(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d:Disposable) {
                    Log.d("=========","====onSubscribe====")
                    this@NewHomeDetailFragment.disposable = d
                }

                override fun onNext(aLong: Long) {
                    Log.d("====onNext=====","=====count:===along:"+aLong)
                    getdata(tradeType)
                }

                // Errors from the timer are only logged; no retry is made.
                override fun onError(e: Throwable) {
                    Log.d("========","===onError")
                }

                override fun onComplete() {
                    Log.d("========","===onComplete")
                }
            })
    }

    fun getdata(type: String){
        // The request runs on the io scheduler, and its result is delivered on the main thread,
        // where views can be touched.
        HttpClient.instance.getTradeList4NewHome(type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<HomepageTradeBean>>() {
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // After the base handling, the error message is shown in a snackbar on the
                    // activity's decor view, if an activity is attached.
                    DisplayUtil.showSnackBar(activity?.window?.decorView, msg, false)

                }

                override fun onHandleSuccess(t: ArrayList<HomepageTradeBean>?) {
                    if (t != null) {
                        // A null result is ignored. Any list, including an empty one, replaces the
                        // adapter, so every refresh rebuilds the whole list.
                        initView(t)
                    }
                }
            })
    }

}
