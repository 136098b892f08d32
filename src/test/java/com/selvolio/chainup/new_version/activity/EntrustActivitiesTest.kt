/*
 * Tests the open-order and order-history screens against the exchange stub. Orders are placed
 * straight into the stub state for a user who is logged in by giving the session token to both
 * LoginManager and HttpClient, and the screens then load those orders over the network. One test
 * cancels an open order from its row and checks that the frozen money comes back. The other fills
 * in the screening panel and checks that the history narrows to the one matching order.
 */
package com.selvolio.chainup.new_version.activity

import com.selvolio.chainup.waitFor
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.new_version.view.ScreeningPopupWindowView
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class EntrustActivitiesTest {

    @Before
    fun startServer() {
        ExchangeServer.start()
    }


    /**
     * Registers the user, deposits 10000 USDT and 1 BTC, and opens a session that has already
     * passed login, so the token works at once.
     */
    private fun login(mobile: String): ExchangeState.User {
        val state = ExchangeServer.state
        val u = state.register("86", mobile, "", "secret-1")
        state.deposit(u, "USDT", BigDecimal("10000"))
        state.deposit(u, "BTC", BigDecimal("1"))
        val token = state.newSession(u, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        // With the token set on HttpClient, the screens' requests run as this user.
        HttpClient.instance.token = token
        return u
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<Order, *>).data

    /**
     * An exact 1080 by 1920 measure and layout makes the list bind its visible rows so that
     * getChildAt can find them.
     */
    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    @Test
    fun openOrderIsCancelledFromTheListAndItsMoneyComesBack() {
        val state = ExchangeServer.state
        val u = login("13944440001")
        // A limit buy of 2 at 100 freezes 200 USDT, leaving 9800 of the 10000 available.
        state.placeOrder(u, "btcusdt", ExchangeState.BUY, ExchangeState.LIMIT, BigDecimal("100"), BigDecimal("2"))
        assertEquals(0, BigDecimal("9800").compareTo(state.balance(u, ExchangeState.EXCHANGE, "USDT").normal))

        val activity = Robolectric.buildActivity(CurrentEntrustActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_all_entrust)
        assertTrue(waitFor { list.adapter != null && rows(list).size == 1 })
        layOut(list)
        val row = list.getChildAt(0)
        // An open order's status cell reads Cancel and works as the cancel button.
        assertEquals("Cancel", row.findViewById<TextView>(R.id.tv_status).text.toString())
        row.findViewById<TextView>(R.id.tv_status).performClick()
        // The cancel reaches the stub asynchronously, so the test waits until the user's latest
        // order is canceled.
        assertTrue(waitFor { synchronized(state) { state.orders.last { it.user === u }.status == ExchangeState.STATUS_CANCELED } })
        // The list's refresh may come later than the stub's change. The wait's result is not
        // asserted here; the size check below is.
        waitFor { rows(list).isEmpty() }
        assertEquals(0, rows(list).size)
        // Cancelling releases the 200 USDT, so the available balance is back at 10000.
        assertEquals(0, BigDecimal("10000").compareTo(state.balance(u, ExchangeState.EXCHANGE, "USDT").normal))
    }

    @Test
    fun historyIsFilteredBySymbolSideAndType() {
        val state = ExchangeServer.state
        val u = login("13944440002")
        // Cancelled straight away, so the order is finished without any deal.
        state.cancelOrder(u, state.placeOrder(u, "btcusdt", ExchangeState.BUY, ExchangeState.LIMIT, BigDecimal("100"), BigDecimal("1")).id)
        state.placeOrder(u, "btcusdt", ExchangeState.BUY, ExchangeState.MARKET, BigDecimal.ZERO, BigDecimal("100"))
        state.placeOrder(u, "btcusdt", ExchangeState.SELL, ExchangeState.LIMIT, BigDecimal("1"), BigDecimal("0.01"))
        state.deposit(u, "ETH", BigDecimal("1"))
        // An ethbtc order, which the symbol filter must leave out.
        state.placeOrder(u, "ethbtc", ExchangeState.SELL, ExchangeState.LIMIT, BigDecimal("0.000001"), BigDecimal("1"))

        PublicInfoManager.getPublicInfo()
        // The history screen is opened only once public info lists the USDT market.
        assertTrue(waitFor { PublicInfoManager.getSortedMarkets().contains("USDT") })
        val activity = Robolectric.buildActivity(HistoryEntrustActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_history_entrust)
        // all finished orders of the current symbol, cancelled ones too
        assertTrue(waitFor { list.adapter != null && rows(list).size == 3 })

        // The right icon opens the screening panel.
        activity.findViewById<View>(R.id.right_icon).performClick()
        val panel = activity.findViewById<ScreeningPopupWindowView>(R.id.spw_layout)
        assertEquals(View.VISIBLE, panel.visibility)
        (panel.getChildAt(1) as EditText).setText("BTC")
        val units = panel.getChildAt(2) as Spinner
        // Looks up USDT's position in the spinner instead of assuming an index.
        units.setSelection((0 until units.count).first { units.getItemAtPosition(it) == "USDT" })
        ((panel.getChildAt(3) as RadioGroup).getChildAt(2) as RadioButton).isChecked = true
        ((panel.getChildAt(4) as RadioGroup).getChildAt(1) as RadioButton).isChecked = true
        ((panel.getChildAt(7) as LinearLayout).getChildAt(1) as Button).performClick()
        // Of the three BTC/USDT orders, only the limit sell matches the chosen buttons.
        assertTrue(waitFor { list.adapter != null && rows(list).size == 1 })
        val order = rows(list)[0]
        assertEquals("SELL", order.side)
        assertEquals(1, order.type)
        assertEquals("BTC", order.baseCoin)
    }
}
