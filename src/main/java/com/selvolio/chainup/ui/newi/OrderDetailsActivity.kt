/*
 * Shows the details of one trade order and the trades that filled it. onCreate reads the Order
 * from the intent, derives the symbol and id, and fills the header views from the order. It then
 * requests the order's trades on the IO scheduler and gets the reply on the main thread. A success
 * replaces tradeLis and rebuilds the list, and an error shows a toast. order must be set before
 * initHeader and getOrderDetailById run, since both read it.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.Log

import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.bean.trade.OrderDetailBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.DealDetailsAdapter
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_deal_destails.*

class OrderDetailsActivity : NewBaseActivity() {
    var orderId: Int = 0

    lateinit var symbol: String

    var tradeLis: ArrayList<OrderDetailBean.Trade> = arrayListOf();

    lateinit var order: Order;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContext(this)
        setContentView(R.layout.activity_deal_destails)
        // The intent must carry an Order under ORDER, as enter2 puts it there; a missing extra
        // fails this cast, and a null id fails the next lines.
        order = intent.getSerializableExtra(ORDER) as Order
        // Symbol for the trades request, for example baseCoin BTC and countCoin USDT give
        // "btcusdt".
        symbol = order.baseCoin?.toLowerCase() + order.countCoin?.toLowerCase()
        orderId = order.id!!
        initHeader()
        getOrderDetailById()
        initView()
    }


    private fun initHeader() {
        // The match ignores case, so "buy" also counts; any other side value, null included, gets
        // the sell text in red.
        if (order.side.equals("BUY", true)) {
            tv_side.text = getString(R.string.otc_text_tradeObjectBuy)
            tv_side.setTextColor(ContextCompat.getColor(getContext(), R.color.green))
        } else {
            tv_side.text = getString(R.string.otc_text_tradeObjectSell)
            tv_side.setTextColor(ContextCompat.getColor(getContext(), R.color.red))

        }
        tv_coin_map.text = order.baseCoin + "/" + order.countCoin
        tv_date.text = DateUtils.longToString("yyyy-MM-dd HH:mm:ss", order.timeLong)

        tv_total_price.text = order.totalPrice
        // Each title adds its coin in brackets, for example the gmv label followed by "(USDT)";
        // totals and prices use the quote coin, and volumes use the base coin.
        tv_total_price_title.text = "${getString(R.string.gmv)}(${order.countCoin})"

        tv_volume.text = order.volume
        tv_volume_title.text = "${getString(R.string.trust_quantity)}(${order.baseCoin})"

        // type 2 is a market order, which has no fixed price
        if (order.type != null && order.type == 2) {
            tv_price.text = getString(R.string.contract_text_typeMarket)

        } else {
            tv_price.text = order.price

        }
        // This view pair shows the remaining unfilled volume under the unsettled title.
        tv_fee.text = order.remainVolume
        tv_fee_title.text = "${getString(R.string.transaction_text_orderUnsettled)}(${order.baseCoin})"

        tv_deal_volume.text = order.dealVolume
        tv_deal_volume_title.text = "${getString(R.string.transaction_text_tradeValue)}(${order.baseCoin})"

        tv_avg_price.text = order.avgPrice
        tv_avg_price_title.text = "${getString(R.string.contract_text_dealAverage)}(${order.countCoin})"

        tv_status.text = order.statusText


    }

    // Each call builds a new adapter over the current tradeLis, so the first call in onCreate
    // shows the empty layout until the request returns.
    fun initView() {
        val mAdapter = DealDetailsAdapter(tradeLis)
        rv_deal.layoutManager = LinearLayoutManager(getContext())
        mAdapter.bindToRecyclerView(rv_deal)
        mAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        rv_deal.adapter = mAdapter
    }

    private fun getOrderDetailById() {

        HttpClient.instance.getDealByOrderId(orderId.toString(), symbol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetObserver<OrderDetailBean>() {
                    override fun onHandleSuccess(t: OrderDetailBean?) {
                        // Swaps in a copy of the reply's trades and calls initView again, because
                        // the adapter built earlier still holds the old list object; a null reply
                        // or trade list throws here.
                        tradeLis = ArrayList(t?.tradeList!!)
                        initView()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        // The server message is shown to the user and also logged with its code.
                        ToastUtils.showToast(msg)
                        Log.d(getTAG(), "======error:==" + code + ":msg+" + msg)
                    }

                })
    }

    companion object {
        const val ORDER = "order"
        /**
         * Starts this screen with the order stored as a serializable extra under ORDER, which
         * onCreate reads back.
         */
        fun enter2(context: Context, order: Order) {
            val intent = Intent(context, OrderDetailsActivity::class.java)
            intent.putExtra(ORDER, order)
            context.startActivity(intent)
        }
    }


}
