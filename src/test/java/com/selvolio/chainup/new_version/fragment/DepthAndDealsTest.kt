/*
 * Robolectric tests for the order-book and latest-deals fragments, each hosted in a bare
 * FragmentActivity and run against the in-process ExchangeServer. A symbol is chosen by posting a
 * FlagBean to DepthFragment.liveData. Each test then polls until the views show data read from
 * ExchangeState. It then places an order directly on that shared state and waits for the pushed
 * change to reach the first row. Reads and writes of the state are wrapped in synchronized(state)
 * so they share one lock.
 */
package com.selvolio.chainup.new_version.fragment

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.new_version.bean.FlagBean
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class DepthAndDealsTest {

    @Before
    fun startServer() {
        // Runs before every test; both tests read ExchangeServer.state right after, so the server
        // must be up first.
        ExchangeServer.start()
    }

    private fun host(fragment: Fragment): FragmentActivity {
        // setup() takes the activity through its lifecycle to resumed, and commitNow() adds the
        // fragment at once, so fragment.view is non-null when the test reads it.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    private fun waitFor(check: () -> Boolean) {
        // The poll ends when the check passes or after about 10 seconds; it returns nothing, so a
        // timeout only shows up in the assertion that follows.
        val deadline = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            // Idling the main looper runs queued main-thread work such as posted view updates;
            // without it the checked text could never change.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Gives the (price text, quantity text) pair of one depth row; "--" is the placeholder text
     * the first test waits to see replaced.
     */
    private fun rowTexts(row: View) =
        row.findViewById<TextView>(R.id.tv_price_item_for_depth).text.toString() to
            row.findViewById<TextView>(R.id.tv_quantity_item_for_depth).text.toString()

    @Test
    fun depthShowsTheOrderBookOfTheSymbolAndFollowsNewOrders() {
        val state = ExchangeServer.state
        val fragment = DepthFragment.newInstance(null)
        host(fragment)
        // The expected texts below use scale 2 for prices and 4 for quantities, the same numbers
        // as the last two arguments here.
        DepthFragment.liveData.value = FlagBean(false, "ethusdt", "ETH", "USDT", 2, 4)
        // The first depth entry on the buy side is taken as the best bid, a (price, quantity)
        // pair.
        val bestBid = synchronized(state) { state.depth("ethusdt", ExchangeState.BUY, 0).first() }
        val buys = fragment.view!!.findViewById<LinearLayout>(R.id.ll_buy)
        waitFor { rowTexts(buys.getChildAt(0)).first != "--" }
        assertEquals(bestBid.first.setScale(2).toPlainString(), rowTexts(buys.getChildAt(0)).first)
        assertEquals(bestBid.second.setScale(4).toPlainString(), rowTexts(buys.getChildAt(0)).second)

        // A higher bid from another user is pushed and becomes the first row.
        val maker = state.userByAccount("maker@example.com")!!
        // One step above the best bid, e.g. a bid of 100.00 gives 100.01, so the new order sorts
        // ahead of every resting buy.
        val price = bestBid.first + BigDecimal("0.01")
        synchronized(state) { state.placeOrder(maker, "ethusdt", ExchangeState.BUY, ExchangeState.LIMIT, price, BigDecimal("1.5")) }
        waitFor { rowTexts(buys.getChildAt(0)).first == price.setScale(2).toPlainString() }
        // The price is new to the book, so the row holds only this order: 1.5 shown at scale 4 as
        // "1.5000".
        assertEquals(price.setScale(2).toPlainString() to "1.5000", rowTexts(buys.getChildAt(0)))
    }

    @Test
    fun dealsListTheLatestTradesNewestFirst() {
        val state = ExchangeServer.state
        val fragment = DealtRecordFragment.newInstance(null)
        host(fragment)
        DepthFragment.liveData.value = FlagBean(false, "btcusdt", "BTC", "USDT", 2, 4)
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rv_dealt_record)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // The first load must fill the list to DealtRecordFragment.MAX_COUNT, so the server's
        // trade history needs at least that many deals.
        assertEquals(DealtRecordFragment.MAX_COUNT, list.adapter!!.itemCount)

        // Crossing the best ask makes a deal, which the live subscription adds on top.
        val taker = state.userByAccount("taker@example.com")!!
        val ask = synchronized(state) { state.depth("btcusdt", ExchangeState.SELL, 0).first().first }
        // A buy limit at the best ask price crosses it, so a deal of 0.0123 at that price should
        // appear.
        synchronized(state) { state.placeOrder(taker, "btcusdt", ExchangeState.BUY, ExchangeState.LIMIT, ask, BigDecimal("0.0123")) }
        waitFor {
            // Each poll measures and lays out the list, because getChildAt only sees rows after a
            // layout pass.
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            // compareTo is used since BigDecimal.equals also compares scale, and "0.0123" and
            // "0.01230" would differ.
            list.getChildAt(0)?.findViewById<TextView>(R.id.tv_volume)?.text?.toString()?.let { BigDecimal(it).compareTo(BigDecimal("0.0123")) == 0 } == true
        }
        val first = list.getChildAt(0)
        assertTrue(BigDecimal(first.findViewById<TextView>(R.id.tv_price).text.toString()).compareTo(ask) == 0)
        assertEquals("Buy", first.findViewById<TextView>(R.id.tv_side).text.toString())
    }
}
