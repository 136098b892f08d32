/*
 * Drives the contract-trading screens under Robolectric against ExchangeServer. Each test first
 * seeds the server's shared state directly with deposits, transfers and orders, then builds an
 * activity or fragment and checks either what it shows or what it changed back in that state. The
 * @Before step starts the server and logs in a fresh user, so every test works on its own account.
 * Results that depend on a request are polled through waitFor rather than asserted at once. Reads
 * that must see a settled state are wrapped in synchronized(state). firstRow lays out an
 * asset-page list so its rows exist to be read.
 */
package com.selvolio.chainup.treaty

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.new_version.activity.ContractCurrentEntrustActivity
import com.selvolio.chainup.new_version.fragment.PositionFragment
import com.selvolio.chainup.new_version.view.PositionITemView
import com.selvolio.chainup.otc.activity.MyAssetActivity
import com.selvolio.chainup.otc.fragment.OTCAssetfragment
import android.support.v4.app.FragmentActivity
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.treaty.bean.UserPositionBean
import com.selvolio.chainup.waitFor
import com.selvolio.chainup.registerAndLogIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import java.math.RoundingMode

@RunWith(RobolectricTestRunner::class)
class ContractJobsTest {

    /**
     * Set anew by login before every test; because it is lateinit, reading it before login has run
     * throws.
     */
    private lateinit var user: ExchangeState.User
    /**
     * A getter rather than a stored value, so each access reads whatever state ExchangeServer
     * holds at that moment.
     */
    private val state get() = ExchangeServer.state

    /** Registers and logs in a new user against the stand-in, keeping the token as the app does. */
    @Before
    fun login() {
        ExchangeServer.start()
        // The companion counter makes each number unique across tests: the first call gives
        // 13700001000, the next 13700001001. The trader registered in theAssetPage… draws from the
        // same counter.
        val mobile = "1370000" + (1000 + counter++)
        user = registerAndLogIn(mobile)
    }

    @Test
    fun chooseAContract() {
        // The manager's list must be loaded before the screen opens; the test expects exactly two
        // contracts.
        ContractPublicInfoManager.getContractList()
        assertTrue(waitFor { ContractPublicInfoManager.contracts.size == 2 })
        // Selecting the first contract up front means picking the second one afterwards is a
        // visible change.
        ContractPublicInfoManager.currentContractId(state.contracts[0].id, false)
        val controller = Robolectric.buildActivity(ChangeTreatyActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.rv_contract)
        // The result of this wait is not asserted; if the rows never appear, the getChildAt(1)
        // lookup below fails instead.
        waitFor { list.childCount == 2 }
        // the second row is ETH's group; its first cell is the ETH contract
        list.getChildAt(1).findViewById<TextView>(R.id.tv_1st).performClick()
        // Picking the cell both makes the second contract current and closes the screen.
        assertEquals(state.contracts[1].id, ContractPublicInfoManager.currentContractId())
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun transferFromSpotToContractAccount() {
        // The deposit lands in the spot (EXCHANGE) balance; the transfer then moves part of it
        // into CONTRACT.
        state.deposit(user, "BTC", BigDecimal("2"))
        val activity = Robolectric.buildActivity(ContractTranferActivity::class.java).setup().get()
        // beanContract is filled once the screen's own request returns, so the button is pressed
        // only after that.
        assertTrue(waitFor { activity.beanContract != null })
        val amount = activity.findViewById<EditText>(R.id.fragment_otc_transfer_edittext)
        amount.setText("1.5")
        activity.findViewById<TextView>(R.id.fragment_otc_transfer_btn).performClick()
        // compareTo is used instead of equals so that a scale difference such as 1.5 against 1.50
        // still matches.
        assertTrue(waitFor { synchronized(state) { state.balance(user, ExchangeState.CONTRACT, "BTC").normal.compareTo(BigDecimal("1.5")) == 0 } })
        // 2 deposited minus 1.5 transferred leaves 0.5 in spot.
        assertEquals(0, state.balance(user, ExchangeState.EXCHANGE, "BTC").normal.compareTo(BigDecimal("0.5")))

        // more than the spot account holds is refused, and the server's reason shown
        waitFor { amount.text.isEmpty() }
        // Only 0.5 remains in spot, so 3 exceeds it and the server's refusal reaches a toast.
        amount.setText("3")
        activity.findViewById<TextView>(R.id.fragment_otc_transfer_btn).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Insufficient balance" })
    }

    @Test
    fun addMarginToAPosition() {
        state.deposit(user, "BTC", BigDecimal("10"))
        // All 10 BTC move to the contract account so the order below has margin to draw on.
        state.transfer(user, ExchangeState.EXCHANGE, ExchangeState.CONTRACT, "BTC", BigDecimal("10"))
        val contract = state.contracts[0]
        // The first count argument is the volume, here 1 lot at the last price.
        state.placeContractOrder(user, contract, ExchangeState.BUY, state.lastPrice(contract.underlying), 1, 10)
        // The margin is captured now, and the same position object is read again at the end, so
        // the check relies on the server updating it in place.
        val position = state.positions.first { it.user === user }
        val margin = position.margin
        // The activity gets only the position's contractId, baseSymbol and volume through the
        // intent.
        val intent = Intent().putExtra("position", UserPositionBean.Position(contractId = contract.id, baseSymbol = "USDT", volume = 1))
        val activity = Robolectric.buildActivity(AdjustDepositActivity::class.java, intent).setup().get()

        // Pressing add with an empty field must toast please_enter_margin instead of sending a
        // request.
        activity.findViewById<TextView>(R.id.tv_add).performClick()
        assertEquals(activity.getString(R.string.please_enter_margin), ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.et_deposit_amount).setText("5")
        activity.findViewById<TextView>(R.id.tv_add).performClick()
        assertTrue(waitFor { activity.isFinishing })
        // After the add, the margin must equal the old margin plus exactly 5.
        assertEquals(0, (margin + BigDecimal("5")).compareTo(position.margin))
    }

    @Test
    fun seePositionsAndOpenTheMarginOfOne() {
        state.deposit(user, "BTC", BigDecimal("10"))
        state.transfer(user, ExchangeState.EXCHANGE, ExchangeState.CONTRACT, "BTC", BigDecimal("10"))
        val contract = state.contracts[0]
        state.placeContractOrder(user, contract, ExchangeState.SELL, state.lastPrice(contract.underlying), 3, 10)
        // A bare FragmentActivity hosts the fragment, and commitNow attaches it synchronously so
        // its view exists on the next line.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = PositionFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The adapter fills only after the fragment's positions request returns.
        assertTrue(waitFor { fragment.adapter.data.size == 1 })
        val row = fragment.adapter.data[0]
        assertEquals("SELL", row.side)
        assertEquals(3, row.volume)
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rv_position)
        waitFor { list.childCount == 1 }
        val deposit = list.getChildAt(0).findViewById<PositionITemView>(R.id.tv_deposit)
        // margins in BTC are cut to BTC's precision
        val btc = { v: BigDecimal -> v.setScale(state.coins.getValue("BTC").showPrecision, RoundingMode.DOWN).toPlainString() }
        // The margin cell shows holdAmount plus unrealisedAmountIndex, truncated, with "BTC"
        // appended and no space.
        assertEquals(btc(BigDecimal(row.holdAmount) + BigDecimal(row.unrealisedAmountIndex)) + "BTC", deposit.value)
        deposit.performClick()
        // The click only records an intent. Replaying that intent into a new activity makes that
        // screen read the extras the click actually put there.
        val next = shadowOf(host).nextStartedActivity
        assertEquals(AdjustDepositActivity::class.java.name, next.component!!.className)
        val adjust = Robolectric.buildActivity(AdjustDepositActivity::class.java, next).setup().get()
        // Used margin is shown with a space before baseSymbol, unlike the margin cell above.
        assertEquals(btc(BigDecimal(row.usedMargin)) + " " + row.baseSymbol, adjust.findViewById<TextView>(R.id.tv_used_deposit_value).text.toString())
    }

    @Test
    fun cancelACurrentOrderThenSeeItInHistory() {
        state.deposit(user, "BTC", BigDecimal("10"))
        state.transfer(user, ExchangeState.EXCHANGE, ExchangeState.CONTRACT, "BTC", BigDecimal("10"))
        val contract = state.contracts[0]
        // A buy at a price of 1 has to stay open for the current-orders list to show it.
        val order = state.placeContractOrder(user, contract, ExchangeState.BUY, BigDecimal("1"), 2, 10)
        // The contract id is passed as a String extra, not a number.
        val intent = Intent().putExtra("contractId", contract.id.toString())
        val activity = Robolectric.buildActivity(ContractCurrentEntrustActivity::class.java, intent).setup().get()
        assertTrue(waitFor { activity.adapter.data.size == 1 })
        val list = activity.findViewById<RecyclerView>(R.id.rv_cur_entrust_contract)
        waitFor { list.childCount == 1 }
        list.getChildAt(0).findViewById<TextView>(R.id.tv_cancel).performClick()
        // Both must hold: the server marks the order canceled and the list drops it.
        assertTrue(waitFor { order.status == ExchangeState.STATUS_CANCELED && activity.adapter.data.isEmpty() })

        activity.findViewById<TextView>(R.id.tv_history_order).performClick()
        // The history button starts ContractHistoryEntrustActivity; its recorded intent is
        // replayed the same way.
        val next = shadowOf(activity).nextStartedActivity
        val history = Robolectric.buildActivity(ContractHistoryEntrustActivity::class.java, next).setup().get()
        assertTrue(waitFor { history.adapter.data.size == 1 })
        // The ids are compared as strings because the adapter holds orderId as text.
        assertEquals(order.id.toString(), history.adapter.data[0].orderId)
    }

    @Test
    fun theContractAccountCardShowsBtcMarginsAndTheShareUsed() {
        state.deposit(user, "BTC", BigDecimal("1"))
        state.transfer(user, ExchangeState.EXCHANGE, ExchangeState.CONTRACT, "BTC", BigDecimal("1"))
        val contract = state.contracts[0]
        // The order and the lookup share one lock so the position is read right after the fill.
        // single also asserts that the user holds exactly one position.
        val position = synchronized(state) {
            state.placeContractOrder(user, contract, ExchangeState.BUY, state.lastPrice(contract.underlying), 10, 10)
            state.positions.single { it.user === user }
        }
        // a sell far above the last price rests and locks its margin
        val resting = synchronized(state) { state.placeContractOrder(user, contract, ExchangeState.SELL, BigDecimal("100000"), 2, 10) }
        val activity = Robolectric.buildActivity(MyAssetActivity::class.java).setup().get()
        // The contract card is the first row of rc_contract, on the page whose getAdapterContract
        // is set.
        val card = firstRow(activity, R.id.rc_contract) { it.getAdapterContract() != null }
        // Each value group holds the number in its second child.
        fun value(id: Int) = (card.findViewById<ViewGroup>(id).getChildAt(1) as TextView).text.toString()
        assertEquals("BTC", card.findViewById<TextView>(R.id.tv_coin_name).text.toString())
        // The security-deposit cell shows the resting order's locked margin, cut to 4 decimals.
        assertEquals(0, resting.margin.setScale(4, RoundingMode.DOWN).compareTo(BigDecimal(value(R.id.cvv_security_deposit))))
        val used = (position.margin * BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).toDouble()
        assertEquals("$used% of the margin used", card.findViewById<TextView>(R.id.tv_usage).text.toString())
    }

    @Test
    fun theAssetPageShowsAHeldContractsTypeAndRealisedProfit() {
        state.deposit(user, "BTC", BigDecimal("1"))
        state.transfer(user, ExchangeState.EXCHANGE, ExchangeState.CONTRACT, "BTC", BigDecimal("1"))
        val contract = state.contracts[0]
        // A second account is needed to supply the bid that the close trades against.
        val trader = state.register("86", "1370000" + (1000 + counter++), "", "secret-1")
        // The trader is funded by writing the contract balance directly, skipping deposit and
        // transfer.
        state.balance(trader, ExchangeState.CONTRACT, "BTC").normal = BigDecimal("1")
        val realised = synchronized(state) {
            // The user opens 2 lots at the last price, so a 1-lot close leaves 1 held.
            state.placeContractOrder(user, contract, ExchangeState.BUY, state.lastPrice(contract.underlying), 2, 10)
            // closing 1 meets the best bid, below the last price: a loss
            state.placeContractOrder(trader, contract, ExchangeState.BUY, state.lastPrice(contract.underlying) - BigDecimal("10"), 1, 10)
            // Sells 1 of the 2 held lots; realised is keyed by the user and contract id pair.
            state.closeContractPosition(user, contract, ExchangeState.SELL, BigDecimal("1"), 1)
            state.realised.getValue(user to contract.id)
        }
        // The loss must be strictly negative.
        assertTrue(realised.signum() < 0)
        val activity = Robolectric.buildActivity(MyAssetActivity::class.java).setup().get()
        val row = firstRow(activity, R.id.rv_fund_otc) { it.getAdapterHoldContract() != null }
        // The row title is the contract symbol, a space, then the In_the_contract string.
        assertEquals("${contract.symbol} ${activity.getString(R.string.In_the_contract)}", row.findViewById<TextView>(R.id.tv_coin_name).text.toString())
        val shown = BigDecimal(row.findViewById<TextView>(R.id.tv_normal_balance).text.toString())
        // Realised is cut to the scale the row shows. DOWN rounds toward zero, so -0.00123 shown
        // at scale 4 gives -0.0012.
        assertEquals(0, realised.setScale(shown.scale(), RoundingMode.DOWN).compareTo(shown))
    }

    /** The first row of the asset page's list listId, laid out, once the page that has it is made. */
    private fun firstRow(activity: MyAssetActivity, listId: Int, has: (OTCAssetfragment) -> Boolean): View {
        // A lambda, so it re-reads the fragments on every call; the pages are added after setup,
        // not at once.
        val page = { activity.supportFragmentManager.fragments.filterIsInstance<OTCAssetfragment>().firstOrNull(has) }
        assertTrue(waitFor { page() != null })
        val list = page()!!.view!!.findViewById<RecyclerView>(listId)
        // Without an explicit measure and layout the RecyclerView creates no child views, and
        // getChildAt returns nothing.
        list.measure(0, 0)
        list.layout(0, 0, 480, 1600)
        return list.getChildAt(0)
    }

    companion object {
        /**
         * JUnit builds a new instance for each test, so the counter lives in the companion to keep
         * rising across tests.
         */
        private var counter = 0
    }
}
