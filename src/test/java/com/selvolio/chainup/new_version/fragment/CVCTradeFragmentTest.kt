/*
 * Exercises the spot trade tab of NewMainActivity in Robolectric against ExchangeServer. Each test
 * registers and funds a user through the server state, sets the session token on LoginManager and
 * HttpClient, opens the tab with the bottom navigation, and drives the trade form with clicks and
 * typed text. Results are read back from the server state (orders, balances, depth), mostly under
 * synchronized(state), and compared with what the views show. The local waitFor idles the main
 * looper and polls, because the views fill only after later main-thread work. setUp resets the
 * fragment's static depth LiveData so that what an earlier test left behind does not stop this
 * one's updates.
 */
package com.selvolio.chainup.new_version.fragment

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.new_version.view.depth.HorizontalDepthLayout
import com.selvolio.chainup.new_version.view.depth.TradeView
import com.selvolio.chainup.new_version.view.depth.VerticalDepthLayout
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.BigDecimalUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class CVCTradeFragmentTest {

    @Before
    fun setUp() {
        ExchangeServer.start()
        // The coin maps are cleared and fetched again, and setUp waits for them to be non-empty,
        // so the tab starts from the symbols the server lists.
        DataManager.clearCoinMaps()
        PublicInfoManager.getPublicInfo()
        waitFor { DataManager.getCoinMaps().isNotEmpty() }
        // the book's static LiveData: a depth frame posted as an earlier test ended left a post
        // that Robolectric's looper reset dropped, and a LiveData with a post pending posts no more
        CVCTradeFragment.liveData4depth = android.arch.lifecycle.MutableLiveData()
    }

    /**
     * Runs up to 100 rounds, each one idling the main looper, checking done and then sleeping 50
     * ms, so it gives up after about 5 seconds and returns false. Because of this, waitFor { false
     * } simply lets pending work run for the full time, which the refusal checks depend on before
     * they count orders.
     */
    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun login(mobile: String): ExchangeState.User {
        val state = ExchangeServer.state
        val u = state.register("86", mobile, "", "secret-1")
        // These deposits set the numbers the tests expect: 10000 USDT available, 9990 left after a
        // buy of 0.1 at 100, and a sell of 2 BTC that is more than the 1 BTC held.
        state.deposit(u, "USDT", BigDecimal("10000"))
        state.deposit(u, "BTC", BigDecimal("1"))
        val token = state.newSession(u, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token
        return u
    }

    @Test
    fun limitBuyFromTheFormWithTheBookBesideIt() {
        val state = ExchangeServer.state
        val u = login("13933330001")
        // the symbol handed on by another screen (a market detail's buy or sell) is not this test's
        CVCTradeFragment.liveData4CoinMapBean = android.arch.lifecycle.MutableLiveData()
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        // Item 2 of the bottom navigation is used as the trade tab; the fragment is looked up only
        // after its view exists.
        activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container).setCurrentItem(2, true)
        waitFor { activity.supportFragmentManager.fragments.any { it is CVCTradeFragment && it.view != null } }
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<CVCTradeFragment>().first()
        val depth = fragment.view!!.findViewById<HorizontalDepthLayout>(R.id.v_horizontal_depth)
        val trade = depth.findViewById<TradeView>(R.id.trade_amount_view)
        val available = trade.findViewById<TextView>(R.id.tv_available_balance)
        // The shown text is the failure message, so a timeout reports what the balance line
        // actually held.
        assertTrue(available.text.toString(), waitFor { available.text.contains("10000") && available.text.contains("USDT") })

        // the book beside the form fills from the socket; a tap on a bid takes its price
        val bids = depth.findViewById<LinearLayout>(R.id.ll_buy_price)
        // The best bid is the highest price among open BUY orders for btcusdt in the server state.
        val bestBid = state.orders.filter { it.open && it.symbol == "btcusdt" && it.side == ExchangeState.BUY }.maxByOrNull { it.price }!!.price
        // Waits until the first bid row shows something other than empty or --, which is taken to
        // mean the book has arrived.
        assertTrue(waitFor { bids.getChildAt(0).findViewById<TextView>(R.id.tv_price_item).text.toString() !in listOf("", "--") })
        // beside each price its amount
        val bestLevel = synchronized(state) { state.depth("btcusdt", ExchangeState.BUY, 0).first() }
        assertEquals(BigDecimalUtils.showDepthVolume(bestLevel.second.toPlainString()), bids.getChildAt(0).findViewById<TextView>(R.id.tv_quantity_item).text.toString())
        bids.getChildAt(0).performClick()
        val price = trade.findViewById<EditText>(R.id.et_price)
        // compareTo is used instead of equals, so a different scale between the typed text and the
        // stored price does not matter.
        assertEquals(0, bestBid.compareTo(BigDecimal(price.text.toString())))

        // 50% of the balance at that price, then an order of 0.1
        price.setText("100")
        // With price 100 and 10000 USDT, the 50% button gives 10000 × 0.5 / 100 = 50, shown with
        // four places as 50.0000.
        trade.findViewById<android.widget.RadioButton>(R.id.rb_2nd).performClick()
        assertEquals("50.0000", trade.findViewById<EditText>(R.id.et_volume).text.toString())
        trade.findViewById<EditText>(R.id.et_volume).setText("0.1")
        trade.findViewById<CommonlyUsedButton>(R.id.cbtn_create_order).performClick()
        // Polls the server's orders under the state lock until one of them belongs to this user.
        assertTrue(waitFor { synchronized(state) { state.orders.any { it.user === u } } })
        val order = state.orders.last { it.user === u }
        assertEquals(ExchangeState.BUY, order.side)
        assertEquals(0, BigDecimal("100").compareTo(order.price))
        // 0.1 at 100 costs 10, so 10000 − 10 = 9990 remains as normal USDT in the exchange
        // account.
        assertEquals(0, BigDecimal("9990").compareTo(state.balance(u, ExchangeState.EXCHANGE, "USDT").normal))

        // an empty amount is refused by the form
        trade.findViewById<EditText>(R.id.et_volume).setText("")
        trade.findViewById<CommonlyUsedButton>(R.id.cbtn_create_order).performClick()
        // Gives any request the click might send its full wait; after that the order count must
        // still be 1.
        waitFor { false }
        assertEquals(1, state.orders.count { it.user === u })
        // The activity is taken through pause, stop and destroy, so it does not stay alive after
        // the test.
        controller.pause().stop().destroy()
    }

    @Test
    fun limitSellAndMarketBuyWithTheFormsRefusals() {
        val state = ExchangeServer.state
        val u = login("13933330002")
        CVCTradeFragment.liveData4CoinMapBean = android.arch.lifecycle.MutableLiveData()
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container).setCurrentItem(2, true)
        waitFor { activity.supportFragmentManager.fragments.any { it is CVCTradeFragment && it.view != null } }
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<CVCTradeFragment>().first()
        val trade = fragment.view!!.findViewById<TradeView>(R.id.trade_amount_view)
        val available = trade.findViewById<TextView>(R.id.tv_available_balance)
        val price = trade.findViewById<EditText>(R.id.et_price)
        val volume = trade.findViewById<EditText>(R.id.et_volume)
        val create = trade.findViewById<CommonlyUsedButton>(R.id.cbtn_create_order)

        // sell: the available balance turns to the coin; more than it, or less than the minimum, is refused
        fragment.view!!.findViewById<TextView>(R.id.rb_sell).performClick()
        assertTrue(available.text.toString(), waitFor { available.text.contains("BTC") })
        // A volume of 2 is more than the 1 BTC deposited, so this order must be refused.
        price.setText("1000000")
        volume.setText("2")
        create.performClick()
        volume.setText("0.00001")
        create.performClick()
        waitFor { false }
        // Neither of the two refused sells may reach the server.
        assertEquals(0, state.orders.count { it.user === u })
        volume.setText("0.5")
        create.performClick()
        assertTrue(waitFor { synchronized(state) { state.orders.any { it.user === u } } })
        assertEquals(ExchangeState.SELL, state.orders.last { it.user === u }.side)
        // Selling 0.5 of the 1 BTC leaves 0.5 as the normal BTC balance.
        assertEquals(0, BigDecimal("0.5").compareTo(state.balance(u, ExchangeState.EXCHANGE, "BTC").normal))

        // a market buy takes a total in USDT, checked against the minimum and the balance
        Thread.sleep(1100)
        fragment.view!!.findViewById<TextView>(R.id.rb_buy).performClick()
        // The order type opens a TDialog list, and row 1 is picked as the market type; after that
        // the available balance must name USDT.
        trade.findViewById<TextView>(R.id.tv_order_type).performClick()
        val list = waitDialogList(activity)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(waitFor { available.text.contains("USDT") })
        // 0.5 USDT is under the minimum total and 20000 is more than the 10000 USDT held, so
        // neither click adds an order, and the count stays at the earlier sell's 1.
        volume.setText("0.5")
        create.performClick()
        volume.setText("20000")
        create.performClick()
        waitFor { false }
        assertEquals(1, state.orders.count { it.user === u })
        volume.setText("100")
        create.performClick()
        // A total of 100 USDT is accepted, which brings this user's orders to 2.
        assertTrue(waitFor { synchronized(state) { state.orders.count { it.user === u } == 2 } })
        val market = state.orders.last { it.user === u }
        assertEquals(ExchangeState.MARKET, market.type)
        // A positive deal volume shows that the market buy matched, and the normal BTC balance
        // must rise above the 0.5 left by the sell.
        assertTrue(market.dealVolume.signum() > 0)
        assertTrue(state.balance(u, ExchangeState.EXCHANGE, "BTC").normal > BigDecimal("0.5"))
        controller.pause().stop().destroy()
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    fun theWholeTabOnAPhoneAndTheVerticalBooksPrices() {
        val state = ExchangeServer.state
        login("13933330003")
        CVCTradeFragment.liveData4CoinMapBean = android.arch.lifecycle.MutableLiveData()
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container).setCurrentItem(2, true)
        waitFor { activity.supportFragmentManager.fragments.any { it is CVCTradeFragment && it.view != null } }
        val view = activity.supportFragmentManager.fragments.filterIsInstance<CVCTradeFragment>().first().view!!
        // Waits until layout has given the create button a height before any positions are
        // measured.
        waitFor { view.findViewById<View>(R.id.cbtn_create_order).height > 0 }
        // the book with the form and the create button each have a height inside the window
        for (id in listOf(R.id.v_horizontal_depth, R.id.cbtn_create_order)) {
            val v = view.findViewById<View>(id)
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            // The bottom of each view, its window y plus its height, must not pass the decor
            // view's height. For example, a 48 px button at y 600 needs a decor height of at least
            // 648.
            assertTrue("${v.height} at ${at[1]}", v.height > 0 && at[1] + v.height <= activity.window.decorView.height)
        }

        // the direction button shows the vertical book, whose best bid is the book's
        view.findViewById<ImageButton>(R.id.ib_change_direction).performClick()
        val bid = view.findViewById<VerticalDepthLayout>(R.id.v_vertical_depth).findViewById<LinearLayout>(R.id.ll_buy)
                .getChildAt(0).findViewById<TextView>(R.id.tv_price_item_for_depth)
        // Level 0 of the server's BUY depth is the best bid; first is its price.
        val bestBid = synchronized(state) { state.depth("btcusdt", ExchangeState.BUY, 0).first().first }
        assertTrue(bid.text.toString(), waitFor { bid.text.toString().toBigDecimalOrNull()?.compareTo(bestBid) == 0 })
        // A second click on the direction button changes the direction back before the activity is
        // destroyed.
        view.findViewById<ImageButton>(R.id.ib_change_direction).performClick()
        controller.pause().stop().destroy()
    }

    /**
     * Finds the TDialog's RecyclerView and forces a measure and layout on each round, because no
     * view holders are bound without a layout pass. It returns once position 1 has a holder, and
     * fails the assertion if none appears in time.
     */
    private fun waitDialogList(activity: NewMainActivity): android.support.v7.widget.RecyclerView {
        var list: android.support.v7.widget.RecyclerView? = null
        assertTrue(waitFor {
            list = (activity.supportFragmentManager.findFragmentByTag("TDialog") as com.timmy.tdialog.TDialog?)
                    ?.view?.findViewById(R.id.recycler_view)
            list?.let { it.measure(0, 0); it.layout(0, 0, 1000, 1000) }
            list?.findViewHolderForAdapterPosition(1) != null
        })
        return list!!
    }
}
