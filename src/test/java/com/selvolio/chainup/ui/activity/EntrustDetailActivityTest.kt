/*
 * Places a spot limit buy through HttpClient against ExchangeServer and checks the balances the
 * match moves on both sides. It then opens EntrustDetailActivity for that order and checks its
 * status, deal row and totals. The buyer's session token is set on both LoginManager and
 * HttpClient so the request is made as that user.
 */
package com.selvolio.chainup.ui.activity

import com.selvolio.chainup.waitFor
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class EntrustDetailActivityTest {

    @Before
    fun startServer() {
        ExchangeServer.start()
    }


    @Test
    fun matchedBuyShowsItsDealInTheDetailAndMovesBothBalances() {
        val state = ExchangeServer.state
        val buyer = state.register("86", "13922220001", "", "secret-1")
        state.deposit(buyer, "USDT", BigDecimal("1000"))
        // The token from a completed login session lets requests act for the buyer.
        val token = state.newSession(buyer, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token
        // Relies on an account 13800000000 already existing in the server state; the !! fails if
        // it does not.
        val maker = state.userByAccount("13800000000")!!
        val makerUsdt = state.balance(maker, ExchangeState.EXCHANGE, "USDT").normal
        // The best ask is the lowest-priced open sell in btcusdt; the !! fails if there is none.
        val bestAsk = state.orders.filter { it.open && it.symbol == "btcusdt" && it.side == ExchangeState.SELL }.minByOrNull { it.price }!!.price

        // a limit buy above the best ask takes it at the ask's price
        HttpClient.instance.createOrder("BUY", 1, "0.1", "7000", "btcusdt").blockingSubscribe(object : NetObserver<Any?>() {
            // blockingSubscribe waits for the request to finish, so the state can be read on the
            // very next line without polling.
            override fun onHandleSuccess(t: Any?) {}
        })
        val order = state.orders.last { it.user === buyer }
        // The cost is ask × quantity, for example an ask of 6500 gives 650 USDT. This holds only
        // while that ask is at or below 7000 and covers 0.1 BTC.
        val money = bestAsk * BigDecimal("0.1")
        // The checks expect exactly 0.1 BTC and exactly the cost moved, with no fee taken from
        // either side.
        assertEquals(0, BigDecimal("0.1").compareTo(state.balance(buyer, ExchangeState.EXCHANGE, "BTC").normal))
        assertEquals(0, (BigDecimal("1000") - money).compareTo(state.balance(buyer, ExchangeState.EXCHANGE, "USDT").normal))
        assertEquals(0, (makerUsdt + money).compareTo(state.balance(maker, ExchangeState.EXCHANGE, "USDT").normal))

        val intent = Intent().putExtra("id", order.id).putExtra("symbol", "btcusdt").putExtra("name", "BTC/USDT")
        val activity = Robolectric.buildActivity(EntrustDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The wait's result is unused, so the next line asserts the row count itself.
        waitFor { list.adapter?.itemCount == 1 }
        assertEquals(1, list.adapter?.itemCount)
        assertEquals(getString(R.string.contract_text_orderComplete), activity.findViewById<TextView>(R.id.tv_status).text.toString())
        assertEquals(0, BigDecimal("0.1").compareTo(BigDecimal(activity.findViewById<TextView>(R.id.tv_deal_quantity).text.toString())))
        assertEquals(0, money.compareTo(BigDecimal(activity.findViewById<TextView>(R.id.tv_deal_total).text.toString())))
        assertEquals("BTC/USDT", activity.findViewById<TextView>(R.id.tv_symbol).text.toString())
    }

    /**
     * Strings are read from the Robolectric application, so the expected text follows the test's
     * resources.
     */
    private fun getString(id: Int) = org.robolectric.RuntimeEnvironment.getApplication().getString(id)
}
