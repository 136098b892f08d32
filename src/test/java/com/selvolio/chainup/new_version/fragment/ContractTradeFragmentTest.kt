/*
 * Tests the contract tab of NewMainActivity in Robolectric. setUp starts ExchangeServer and waits
 * for the public info and a list of two contracts. It then registers a fresh user, moves 10 BTC
 * into that user's contract account, logs in by token, opens tab 4 and picks the first contract
 * from the drawer. Each test then either acts through the UI (the lever and order-type dialogs,
 * the order form, position rows, the entrust screens), or changes the server state directly and
 * pauses and resumes the activity before checking the views. Helpers find a dialog by a view id
 * inside it, force RecyclerView layout so that rows exist, and pick list rows. tearDown destroys
 * the activity after each test.
 */
package com.selvolio.chainup.new_version.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.Contract2PublicInfoManager
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.new_version.activity.ContractCurrentEntrustActivity
import com.selvolio.chainup.new_version.view.PositionITemView
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.treaty.ContractHistoryEntrustActivity
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.waitFor
import com.timmy.tdialog.TDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.math.BigDecimal
import java.math.RoundingMode

/** The contract tab's jobs, from NewMainActivity after login, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class ContractTradeFragmentTest {

    /**
     * A getter, so ExchangeServer.state is read again on every access.
     */
    private val state get() = ExchangeServer.state
    private lateinit var user: ExchangeState.User
    private lateinit var controller: ActivityController<NewMainActivity>
    private lateinit var fragment: ContractTradeFragment
    /**
     * The first contract in the server state, the one setUp picks from row 0 of the drawer list.
     */
    private val contract get() = state.contracts[0]

    @Before
    fun setUp() {
        ExchangeServer.start()
        PublicInfoManager.getPublicInfo()
        // Both contract and OTC must be reported open before the contract list is requested.
        assertTrue(waitFor { PublicInfoManager.isContractOpen() && PublicInfoManager.isOTCOpen() })
        ContractPublicInfoManager.getContractList()
        assertTrue(waitFor { ContractPublicInfoManager.contracts.size == 2 })
        // counter is shared for the whole run, so each registration gets a new number: "1366666"
        // joined with 1000 gives 13666661000, and the next one gives 13666661001.
        user = state.register("86", "1366666" + (1000 + counter++), "", "secret-1")
        state.deposit(user, "BTC", BigDecimal("10"))
        // The 10 BTC moves from the exchange account to the contract account, and the margin is
        // later taken from there.
        state.transfer(user, ExchangeState.EXCHANGE, ExchangeState.CONTRACT, "BTC", BigDecimal("10"))
        val token = state.newSession(user, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token
        // a post pending as an earlier test ended was dropped with Robolectric's looper, and the
        // static LiveData would post no more
        ContractFragment.liveData4ClosePrice = android.arch.lifecycle.MutableLiveData()
        controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        controller.get().findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container).setCurrentItem(4, true)
        // Tab 4 is used as the contract tab, and its trade fragment is used only once its view
        // exists.
        assertTrue(waitFor { controller.get().contractFragment.tradeFragment.view != null })
        fragment = controller.get().contractFragment.tradeFragment
        // the contract is chosen in the main screen's drawer
        text(R.id.tv_coin_map).performClick()
        val list = controller.get().findViewById<RecyclerView>(R.id.rv_contract)
        assertTrue(waitFor { layOut(list).childCount == 2 })
        list.getChildAt(0).performClick()
        // Waits until the header shows the chosen symbol and a close price other than --.
        assertTrue(waitFor { text(R.id.tv_coin_map).text == contract.symbol && text(R.id.tv_close_price).text != "--" })
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun text(id: Int) = fragment.view!!.findViewById<TextView>(id)

    /**
     * Measures the view at exactly 1000 by 3000 px and lays it out at that size, so that a
     * RecyclerView binds its rows and getChildAt finds them; the view is returned for chaining.
     */
    private fun <T : View> layOut(v: T): T {
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1000, 3000)
        return v
    }

    /** The shown dialog holding the view id (the main screen may show its own dialogs too). */
    private fun dialogWith(id: Int): View? = controller.get().supportFragmentManager.fragments
            .filterIsInstance<TDialog>().mapNotNull { it.view }.lastOrNull { it.findViewById<View>(id) != null }

    /**
     * Waits for a shown dialog that holds the id and returns its root view; the test fails if none
     * appears.
     */
    private fun dialog(id: Int): View {
        assertTrue(waitFor { dialogWith(id) != null })
        return dialogWith(id)!!
    }

    /**
     * Asserts that no shown dialog holds the id any longer.
     */
    private fun gone(id: Int) = assertTrue(waitFor { dialogWith(id) == null })

    /**
     * Clicks row index of the shown list dialog and waits for the dialog to close, so later steps
     * see the choice already applied.
     */
    private fun pick(index: Int) {
        val list = dialog(R.id.recycler_view).findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(waitFor { layOut(list).childCount > index })
        list.getChildAt(index).performClick()
        gone(R.id.recycler_view)
    }

    /** Fills the form and confirms the order in its dialog. */
    private fun order(price: String?, volume: String, buy: Boolean) {
        // A null price leaves the price field as it is, as for a market order whose price row is
        // hidden.
        if (price != null) fragment.view!!.findViewById<EditText>(R.id.et_price).setText(price)
        fragment.view!!.findViewById<EditText>(R.id.et_position).setText(volume)
        text(if (buy) R.id.btn_buy else R.id.btn_sell).performClick()
        // The buy or sell click opens a confirm dialog; its button is clicked and the helper waits
        // for the dialog to close.
        dialog(R.id.tv_confirm_btn).findViewById<View>(R.id.tv_confirm_btn).performClick()
        gone(R.id.tv_confirm_btn)
    }

    /** Another user with BTC in the contract account. */
    private fun trader() = state.register("86", "1366666" + (1000 + counter++), "", "secret-1")
            .also { state.balance(it, ExchangeState.CONTRACT, "BTC").normal = BigDecimal("100") }

    /** The shown value of a position row's item. */
    private fun position(id: Int) = layOut(fragment.view!!.findViewById<RecyclerView>(R.id.rv_position)).getChildAt(0).findViewById<PositionITemView>(id).value

    /**
     * The Snackbar text in the activity's view tree, or null when no Snackbar view is found.
     */
    private fun snackbar() = controller.get().findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

    @Test
    fun chooseAContractAndSeeItsTickerAndDepthLive() {
        // The close price shown must equal the server ticker's close cut to 2 places by
        // cutValueByPrecision.
        assertEquals(ContractPublicInfoManager.cutValueByPrecision(state.contractTicker(contract)["close"] as String, 2), text(R.id.tv_close_price).text.toString())
        val bids = fragment.view!!.findViewById<LinearLayout>(R.id.ll_buy_price)
        val best = { bids.getChildAt(0).findViewById<TextView>(R.id.tv_price_item).text.toString() }
        // the contract's own resting orders make its book; a new best bid shows at the top
        val maker = trader()
        // The last price is rounded down to a whole number and then lowered by 10; for example,
        // 30123.45 gives 30113.
        val bid = state.lastPrice("btcusdt").setScale(0, java.math.RoundingMode.DOWN) - BigDecimal("10")
        state.placeContractOrder(maker, contract, ExchangeState.BUY, bid, 1, 10)
        assertTrue(best(), waitFor { best().toBigDecimalOrNull()?.compareTo(bid) == 0 })
        // A bid 5 higher than the first must take its place in the top row.
        state.placeContractOrder(maker, contract, ExchangeState.BUY, bid + BigDecimal("5"), 1, 10)
        assertTrue(best(), waitFor { best().toBigDecimalOrNull()?.compareTo(bid + BigDecimal("5")) == 0 })
    }

    @Test
    fun openALongByLimitThenASellByMarketTurnsItShort() {
        text(R.id.tv_lever).performClick()
        // Row 5 of the lever dialog must be 20X, which the next line checks.
        pick(5)
        assertTrue(waitFor { text(R.id.tv_lever).text == "20X" })
        val last = state.lastPrice("btcusdt")
        // The buy is priced 100 above the last price, so it fills and opens a long of 2 at lever
        // 20.
        order((last + BigDecimal("100")).toPlainString(), "2", true)
        assertTrue(waitFor { synchronized(state) { state.positions.any { it.user === user && it.side == ExchangeState.BUY && it.volume == 2 && it.lever == 20 } } })
        // the margin comes from the BTC in the contract account, and the form shows what is left of it in BTC
        val free = synchronized(state) { state.balance(user, ExchangeState.CONTRACT, "BTC").normal }
        assertTrue(free < BigDecimal("10"))
        // The expected text is the available label, then the remaining contract BTC cut by
        // cutDespoitByPrecision, then BTC, separated by spaces.
        val available = "${fragment.getString(R.string.withdraw_text_available)} ${Contract2PublicInfoManager.cutDespoitByPrecision(free.toPlainString())} BTC"
        assertTrue(text(R.id.tv_available_balance).text.toString(), waitFor { text(R.id.tv_available_balance).text.toString() == available })

        // one position a contract: selling 3 closes the long 2 and leaves a short 1
        text(R.id.tv_order_type).performClick()
        // Row 1 of the order-type dialog is the market type, which hides the price row.
        pick(1)
        assertEquals(View.GONE, fragment.view!!.findViewById<View>(R.id.ll_price).visibility)
        order(null, "3", false)
        // The server positions, as side and volume pairs, must be exactly one SELL of 1, with no
        // long left over.
        assertTrue(waitFor { synchronized(state) { state.positions.filter { it.user === user }.map { it.side to it.volume } == listOf(ExchangeState.SELL to 1) } })
        // The fragment's position list must show that same single short.
        assertTrue(waitFor { fragment.positionAdapter.data.map { it.side } == listOf("SELL") })
    }

    @Test
    fun aRestingBuyIsFilledByAnotherUsersSellAtItsPrice() {
        // a buy just below the last price rests as the contract's best bid
        val price = (state.lastPrice("btcusdt") - BigDecimal("0.01")).setScale(2, RoundingMode.DOWN)
        order(price.toPlainString(), "2", true)
        assertTrue(waitFor { synchronized(state) { state.contractOrders.any { it.user === user } } })
        // another user's lower sell of 1 meets it at its price: half of it fills, a long of 1 at that price
        val sell = synchronized(state) { state.placeContractOrder(trader(), contract, ExchangeState.SELL, price - BigDecimal.ONE, 1, 10) }
        // The deal happens at the resting buy's price, not at the seller's lower price.
        assertEquals(0, price.compareTo(sell.dealPrice!!))
        // The activity is paused and resumed before the position list is checked for a long of 1.
        controller.pause().resume()
        assertTrue(waitFor { fragment.positionAdapter.data.map { it.side to it.volume } == listOf("BUY" to 1) })
        // The position row's average price must equal the price of the resting buy.
        assertEquals(0, price.compareTo(BigDecimal(position(R.id.tv_avg_price))))
        text(R.id.tv_current_entrust).performClick()
        // The entrust screen is built from the intent that the tab started.
        val entrust = Robolectric.buildActivity(ContractCurrentEntrustActivity::class.java, shadowOf(controller.get()).nextStartedActivity).setup().get()
        val list = entrust.findViewById<RecyclerView>(R.id.rv_cur_entrust_contract)
        assertTrue(waitFor { layOut(list).childCount == 1 })
        assertEquals("Partly filled", list.getChildAt(0).findViewById<TextView>(R.id.tv_status).text.toString())
        // 1 of the 2 ordered has filled.
        assertEquals("1", list.getChildAt(0).findViewById<TextView>(R.id.tv_deal_volume).text.toString())
        // its rest is cancelled
        list.getChildAt(0).findViewById<View>(R.id.tv_cancel).performClick()
        // single fails unless this user has exactly one contract order, and that order must now be
        // cancelled.
        assertTrue(waitFor { synchronized(state) { state.contractOrders.single { it.user === user }.status == ExchangeState.STATUS_CANCELED } })
    }

    @Test
    fun aRestingSellFillsWhenItsUnderlyingsPriceReachesIt() {
        // Looks up an account that already exists on the server to place spot orders; the !! fails
        // the test if there is no such account.
        val spot = state.userByAccount("taker@example.com")!!
        // The price at level 0 of the btcusdt book on the given side.
        fun best(side: String) = state.depth("btcusdt", side, 0)[0].first
        // The spot sell and the contract sell are both placed while holding state's lock, and the
        // block returns the best ask at which the contract sell was placed.
        val ask = synchronized(state) {
            // a spot deal at the best bid, then a sell at the best ask rests above the last price
            state.placeOrder(spot, "btcusdt", ExchangeState.SELL, ExchangeState.LIMIT, best(ExchangeState.BUY), BigDecimal("0.0001"))
            best(ExchangeState.SELL).also { state.placeContractOrder(user, contract, ExchangeState.SELL, it, 1, 10) }
        }
        // a spot deal at the best ask reaches it: a short of 1 at that price
        synchronized(state) { state.placeOrder(spot, "btcusdt", ExchangeState.BUY, ExchangeState.LIMIT, ask, BigDecimal("0.0001")) }
        controller.pause().resume()
        assertTrue(waitFor { fragment.positionAdapter.data.map { it.side to it.volume } == listOf("SELL" to 1) })
        // The short's average price must equal that ask.
        assertEquals(0, ask.compareTo(BigDecimal(position(R.id.tv_avg_price))))
    }

    @Test
    fun tooLargeAnOrderIsRefused() {
        // 100000000 contracts at the last price need far more margin than the 10 BTC this user
        // holds.
        order(state.lastPrice("btcusdt").toPlainString(), "100000000", true)
        assertTrue(snackbar(), waitFor { snackbar() == "Insufficient balance" })
        // No contract order for this user may reach the server.
        assertTrue(state.contractOrders.none { it.user === user })
    }

    @Test
    fun seeCurrentOrdersAndCancelOne() {
        // a buy below the last price rests (the last price is what earlier deals of the run made it)
        order((state.lastPrice("btcusdt") / BigDecimal(2)).toPlainString(), "1", true)
        assertTrue(waitFor { synchronized(state) { state.contractOrders.any { it.user === user } } })
        text(R.id.tv_current_entrust).performClick()
        val next = shadowOf(controller.get()).nextStartedActivity
        val entrust = Robolectric.buildActivity(ContractCurrentEntrustActivity::class.java, next).setup().get()
        // Waits for the adapter data first, because rows can be bound only after the data has
        // arrived and layout has run.
        assertTrue(waitFor { entrust.adapter.data.size == 1 })
        val list = entrust.findViewById<RecyclerView>(R.id.rv_cur_entrust_contract)
        assertTrue(waitFor { layOut(list).let { list.childCount == 1 } })
        list.getChildAt(0).findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(waitFor { synchronized(state) { state.contractOrders.single { it.user === user }.status == ExchangeState.STATUS_CANCELED } })
    }

    @Test
    fun seeHistoryOrdersAndDeals() {
        // Priced 100 above the last price, so the buy fills in full.
        order((state.lastPrice("btcusdt") + BigDecimal("100")).toPlainString(), "1", true)
        assertTrue(waitFor { synchronized(state) { state.contractOrders.any { it.user === user && it.status == ExchangeState.STATUS_FILLED } } })
        text(R.id.tv_current_entrust).performClick()
        val entrust = Robolectric.buildActivity(ContractCurrentEntrustActivity::class.java, shadowOf(controller.get()).nextStartedActivity).setup().get()
        // The history screen is opened from the current-entrust screen, not from the tab.
        entrust.findViewById<View>(R.id.tv_history_order).performClick()
        val next = shadowOf(entrust).nextStartedActivity
        assertEquals(ContractHistoryEntrustActivity::class.java.name, next.component!!.className)
        val history = Robolectric.buildActivity(ContractHistoryEntrustActivity::class.java, next).setup().get()
        assertTrue(waitFor { history.adapter.data.size == 1 })
        assertEquals("BUY", history.adapter.data[0].side)
        // the row shows the order's state and its fill
        val filled = synchronized(state) { state.contractOrders.single { it.user === user } }
        val row = layOut(history.findViewById<RecyclerView>(R.id.rv_history_entrust_contract)).getChildAt(0)
        assertEquals("Filled", row.findViewById<TextView>(R.id.tv_status).text.toString())
        assertEquals("1", row.findViewById<TextView>(R.id.tv_deal_volume).text.toString())
        // The row's average price must match the fill's deal price.
        assertEquals(0, filled.dealPrice!!.compareTo(BigDecimal(row.findViewById<TextView>(R.id.tv_avg_price).text.toString())))
    }

    @Test
    fun adjustMarginAndCloseByLimitThroughTheDialogs() {
        // A buy of 3 is placed directly on the server, not through the form; the position object
        // is kept and read live in the later checks.
        state.placeContractOrder(user, contract, ExchangeState.BUY, state.lastPrice("btcusdt"), 3, 10)
        val position = state.positions.first { it.user === user }
        val margin = position.margin
        // The activity is paused and resumed before the position list is checked.
        controller.pause().resume()
        assertTrue(waitFor { fragment.positionAdapter.data.size == 1 })
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rv_position)
        assertTrue(waitFor { layOut(list).let { list.childCount == 1 } })

        list.getChildAt(0).findViewById<View>(R.id.tv_deposit).performClick()
        var d = dialog(R.id.btn_adjust_deposit)
        d.findViewById<EditText>(R.id.et_deposit_amount).setText("5")
        d.findViewById<View>(R.id.btn_adjust_deposit).performClick()
        // The same position object is read again, so its margin must grow by exactly 5.
        assertTrue(waitFor { position.margin.compareTo(margin + BigDecimal("5")) == 0 })
        assertTrue(snackbar(), waitFor { snackbar() == "Margin changed" })

        // more than the position holds is refused by the dialog
        gone(R.id.btn_adjust_deposit)
        // The margin dialog has closed, and the close dialog is opened from the same row.
        layOut(list).let { list.getChildAt(0).findViewById<View>(R.id.btn_take_order).performClick() }
        d = dialog(R.id.btn_close_position)
        d.findViewById<EditText>(R.id.et_price).setText("1")
        // 4 is more than the position's 3, so after the wait the volume must still be 3.
        d.findViewById<EditText>(R.id.et_mount).setText("4")
        d.findViewById<View>(R.id.btn_close_position).performClick()
        gone(R.id.btn_close_position)
        waitFor { false }
        assertEquals(3, position.volume)

        // another user's buy below the last price rests; the close meets the best bids, at a loss, and the position shows it
        state.placeContractOrder(trader(), contract, ExchangeState.BUY, state.lastPrice("btcusdt") - BigDecimal("10"), 2, 10)
        list.getChildAt(0).findViewById<View>(R.id.btn_take_order).performClick()
        d = dialog(R.id.btn_close_position)
        d.findViewById<EditText>(R.id.et_price).setText("1")
        d.findViewById<EditText>(R.id.et_mount).setText("2")
        d.findViewById<View>(R.id.btn_close_position).performClick()
        // Closing 2 of the 3 leaves 1.
        assertTrue(waitFor { position.volume == 1 })
        // getValue throws if there is no realised entry for this user and contract.
        val realised = synchronized(state) { state.realised.getValue(user to contract.id) }
        assertTrue(realised.signum() < 0)
        val shown = { BigDecimal(position(R.id.tv_realised_profit)) }
        // The server figure is cut to the shown scale before comparing; for example, −20.0123
        // shown with 2 places becomes −20.01.
        assertTrue(waitFor { realised.setScale(shown().scale(), RoundingMode.DOWN).compareTo(shown()) == 0 })
    }

    @Test
    fun closeByLimitTakesAnAmountTooLargeForAnInt() {
        state.placeContractOrder(user, contract, ExchangeState.BUY, state.lastPrice("btcusdt"), 3, 10)
        controller.pause().resume()
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rv_position)
        assertTrue(waitFor { layOut(list).childCount == 1 })
        list.getChildAt(0).findViewById<View>(R.id.btn_take_order).performClick()
        val d = dialog(R.id.btn_close_position)
        d.findViewById<EditText>(R.id.et_price).setText("1")
        d.findViewById<EditText>(R.id.et_mount).setText("99999999999")
        // The field keeps all 11 digits, more than an Int can hold, and the dialog must still be
        // shown afterwards.
        assertEquals("99999999999", d.findViewById<EditText>(R.id.et_mount).text.toString())
        assertTrue(dialogWith(R.id.btn_close_position) != null)
    }

    companion object {
        /**
         * Shared by setUp and trader for the whole run, so no two registrations in it use the same
         * number.
         */
        private var counter = 0
    }
}
