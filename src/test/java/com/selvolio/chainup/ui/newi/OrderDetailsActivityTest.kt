/*
 * Checks that a filled order in the history list opens its detail screen with its deal while a
 * cancelled one opens nothing. The orders are set up through HttpClient with blocking calls: a buy
 * at 7000 that fills against the book and a buy at 1 that rests and is then cancelled. The fetched
 * history feeds a HistoryAdapter in a bare activity, and the detail screen is built from the
 * intent the filled row started.
 */
package com.selvolio.chainup.ui.newi

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.trade.EntrustBean
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.adapter.HistoryAdapter
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class OrderDetailsActivityTest {

    @Before
    fun startServer() {
        ExchangeServer.start()
    }

    @Test
    fun filledHistoryRowOpensItsDetailWithTheDealsACancelledRowDoesNot() {
        val state = ExchangeServer.state
        val u = state.register("86", "13966120001", "", "secret-1")
        // 1000 USDT covers both buys: 0.1 at 7000 costs 700 and 0.1 at 1 costs 0.1, so 700.1 in
        // all.
        state.deposit(u, "USDT", BigDecimal("1000"))
        val token = state.newSession(u, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token
        // An observer that ignores the result; blockingSubscribe makes each call complete before
        // the next line.
        val ok = object : NetObserver<Any?>() { override fun onHandleSuccess(t: Any?) {} }
        HttpClient.instance.createOrder("BUY", 1, "0.1", "7000", "btcusdt").blockingSubscribe(ok)   // takes the best ask
        HttpClient.instance.createOrder("BUY", 1, "0.1", "1", "btcusdt").blockingSubscribe(ok)      // rests, then cancelled
        // The last order of this user is the one at price 1, as it was placed last.
        val resting = state.orders.last { it.user === u }
        HttpClient.instance.cancelOrder(resting.id.toString(), "btcusdt").blockingSubscribe(ok)

        var orders: ArrayList<Order> = arrayListOf()
        // Blocks until the history arrives; the success handler replaces the empty list with the
        // returned orders.
        HttpClient.instance.getHistoryEntrust4("btcusdt", "20", "1", "1", "", "", "", "")
                .blockingSubscribe(object : NetObserver<EntrustBean>() {
                    override fun onHandleSuccess(t: EntrustBean?) { orders = t!!.orderList!! }
                })
        // Both the filled and the cancelled order appear in the history.
        assertEquals(2, orders.size)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(host)
        list.layoutManager = LinearLayoutManager(host)
        list.adapter = HistoryAdapter(orders)
        host.setContentView(list)
        // A height of 4000 ensures both rows are created by the layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // The cancelled order, placed last, is row 0 and the filled one is row 1.
        val cancelled = list.getChildAt(0).findViewById<TextView>(R.id.tv_status)
        val filled = list.getChildAt(1).findViewById<TextView>(R.id.tv_status)
        assertEquals(host.getString(R.string.contract_text_orderCancel), cancelled.text.toString())
        cancelled.performClick()
        // Tapping a cancelled row starts no screen.
        assertNull(shadowOf(host).nextStartedActivity)
        assertEquals(host.getString(R.string.contract_text_orderComplete), filled.text.toString())
        filled.performClick()
        val intent = shadowOf(host).nextStartedActivity

        val detail = Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup().get()
        val deals = detail.findViewById<RecyclerView>(R.id.rv_deal)
        // The wait's result is not checked here; the assertion below reports the failure.
        waitFor { deals.adapter?.itemCount == 1 }
        assertEquals(1, deals.adapter?.itemCount)
        // compareTo ignores scale, so a text such as 0.10000000 still equals 0.1.
        assertEquals(0, BigDecimal("0.1").compareTo(BigDecimal(detail.findViewById<TextView>(R.id.tv_deal_volume).text.toString())))
        // The symbol btcusdt is shown as BTC/USDT.
        assertEquals("BTC/USDT", detail.findViewById<TextView>(R.id.tv_coin_map).text.toString())
    }
}
