/*
 * Drives the contract market detail screen end to end against the exchange stub. The contract tab
 * of the main screen opens it through its K-line button, a contract is picked in the drawer, and
 * its ticker, depth and K-line bars are compared with the stub's own state. Orders placed straight
 * into the stub state create the depth and the fills that move the last bar. The stub state is
 * read and changed while holding its lock.
 */
package com.selvolio.chainup.new_version.activity

import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.TextView
import com.selvolio.chainup.R
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.new_version.utils.KLineUtil
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ContractMarketDetailActivityTest {

    /**
     * A getter, so each use reads the state of the stub that is running at that moment.
     */
    private val state get() = ExchangeServer.state

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** A trader with money in the contract account places a contract order (BUY at or above the last price fills). */
    private fun contractOrder(c: ExchangeState.Contract, side: String, price: BigDecimal, volume: Int) = synchronized(state) {
        // A number built from the nanosecond clock gives each call its own new trader.
        val u = state.register("86", "1390" + System.nanoTime().toString().takeLast(7), "", "secret-1")
        // Funds the contract account in the contract's margin coin so that the order can be
        // placed.
        state.balance(u, ExchangeState.CONTRACT, c.marginCoin).normal = BigDecimal("1000000")
        // Returns the placed order so that the caller can check its status.
        state.placeContractOrder(u, c, side, price, volume, 10)
    }

    @Test
    fun chooseAContractAndSeeItsTickerDepthAndKLineLive() {
        ExchangeServer.start()
        ContractPublicInfoManager.getContractList()
        // Waits until both contracts are loaded before choosing the first one.
        assertTrue(waitFor { ContractPublicInfoManager.contracts.size == 2 })
        ContractPublicInfoManager.currentContractId(state.contracts[0].id, false)
        val eth = state.contracts[1]
        // a resting order below the last price makes the contract's depth
        val last = synchronized(state) { state.lastPrice(eth.underlying) }
        // Five below the last price, at two decimals, so the buy rests instead of filling and
        // becomes the top bid.
        val bid = last.subtract(BigDecimal("5")).setScale(2)
        contractOrder(eth, ExchangeState.BUY, bid, 7)

        // from the contract tab's K-line button
        PublicInfoManager.getPublicInfo()
        assertTrue(waitFor { PublicInfoManager.isContractOpen() && PublicInfoManager.isOTCOpen() })
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        // Switches the bottom bar to index 4 so the contract fragment's trade view is shown.
        main.get().findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container).setCurrentItem(4, true)
        // the tab's socket is open (its ticker shown) before the main screen is left, so that leaving closes it
        assertTrue(waitFor { main.get().contractFragment.tradeFragment.view?.findViewById<TextView>(R.id.tv_close_price)?.text?.toString()?.let { it != "--" } == true })
        main.get().contractFragment.tradeFragment.view!!.findViewById<android.view.View>(R.id.ib_kline).performClick()
        // The button's intent is read from the shadow and later used to build the detail screen.
        val started = shadowOf(main.get()).nextStartedActivity
        main.pause().stop().destroy()
        val controller = Robolectric.buildActivity(ContractMarketDetailActivity::class.java, started).setup()
        val detail = controller.get()
        // The screen opens on the contract chosen earlier, not on ETH.
        assertEquals(state.contracts[0].symbol, text(detail, R.id.tv_contract))

        // choose ETH0929 in the drawer
        val list = detail.findViewById<RecyclerView>(R.id.rv_contract)
        // Measuring and laying out the drawer list makes it bind the rows whose view holders are
        // clicked.
        list.measure(0, 0)
        list.layout(0, 0, 480, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(waitFor { text(detail, R.id.tv_contract) == eth.symbol })

        val ticker = synchronized(state) { state.contractTicker(eth) }
        assertTrue(waitFor { text(detail, R.id.tv_close_price) != "--" })
        // compareTo compares value and not scale, so 100 and 100.00 are equal.
        assertEquals(0, BigDecimal(text(detail, R.id.tv_close_price)).compareTo(BigDecimal(ticker["close"] as String)))
        val buys = detail.findViewById<LinearLayout>(R.id.ll_buy)
        // The top buy row shows the resting bid's price, and below it its volume of 7.
        assertTrue(waitFor { buys.getChildAt(0).findViewById<TextView>(R.id.tv_price_item_for_depth).text.toString() == bid.toPlainString() })
        assertEquals("7", buys.getChildAt(0).findViewById<TextView>(R.id.tv_quantity_item_for_depth).text.toString())

        // history, then a filled contract order adds to the last bar
        val period = KLineUtil.getCurTime4KLine().values.first()
        assertTrue(waitFor { detail.klineData.size == synchronized(state) { state.contractKlines(eth, period).size } })
        // A lambda, so every call reads the stub's bars afresh.
        val bars = { synchronized(state) { state.contractKlines(eth, period) } }
        val live = {
            val o = contractOrder(eth, ExchangeState.BUY, last.multiply(BigDecimal(2)), 50)
            assertEquals(ExchangeState.STATUS_FILLED, o.status)
            waitFor { Math.abs(detail.klineData.last().volume - (bars().last()["vol"] as Double).toFloat()) < 1e-3 }
        }
        // the live subscription follows the history's arrival; a second order comes after it
        assertTrue(live() || live())
        // Tears the screen down so its connections close before the next test.
        controller.pause().stop().destroy()
    }
}
