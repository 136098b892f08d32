/*
 * Tests the OTC order screens after login. Orders are created and moved on directly through
 * ExchangeServer.state, while the screens are opened with the order's sequence as the ORDERID
 * extra and worked through their TDialog dialogs. Results are checked both on screen and in the
 * order's status and the OTC balances. Before each test, login restarts the server and registers a
 * fresh user, who is the buyer or seller depending on the side of the ad used. One test switches
 * HttpClient's token to the seller's session to open the seller's screen, then back to the
 * logged-in user's token.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.new_version.view.PwdSettingView
import com.selvolio.chainup.otc.activity.OTCComplaintActivity
import com.selvolio.chainup.otc.activity.OTCOrderStateActivity
import com.selvolio.chainup.otc.activity.OTCOrdersActivity
import com.selvolio.chainup.otc.fragment.OTCOrderFragment
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.waitFor
import com.timmy.tdialog.TDialog
import com.selvolio.chainup.registerAndLogIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/** The OTC order jobs after login: buy, cancel, sell, complain, my orders and an order's state; against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class OTCOrderJobsTest {

    private lateinit var user: ExchangeState.User
    /**
     * A getter, so every use reads ExchangeServer.state afresh, including after start has run in
     * login.
     */
    private val state get() = ExchangeServer.state

    @Before
    fun login() {
        // Started before registering, so the new user is stored in the running server.
        ExchangeServer.start()
        // Utils.isFastClick lets one click a second through, the whole program over
        Thread.sleep(1100)
        // The numbers run 13660001000, 13660001001 and so on, and the prefix differs from the
        // asset tests' numbers.
        val mobile = "1366000" + (1000 + counter++)
        user = registerAndLogIn(mobile)
    }

    /**
     * The first USDT ad on the given side; first throws if there is none.
     */
    private fun ad(side: String) = state.ads.first { it.side == side && it.coin == "USDT" }

    /**
     * Taking a SELL ad makes the user the buyer of 20 USDT.
     */
    private fun buyOrder() = state.createOtcOrder(user, ad(ExchangeState.SELL), BigDecimal("20"))

    private fun sellOrder(): ExchangeState.OtcOrder {
        // Sets the user's OTC USDT balance to 100, more than the 20 sold, before the order on a
        // BUY ad is created.
        state.balance(user, ExchangeState.OTC, "USDT").normal = BigDecimal("100")
        return state.createOtcOrder(user, ad(ExchangeState.BUY), BigDecimal("20"))
    }

    /**
     * Every order screen, sell and state screens included, is opened with the ORDERID key from the
     * buy screen and returned after setup.
     */
    private fun <T : FragmentActivity> open(cls: Class<T>, sequence: String) =
            Robolectric.buildActivity(cls, Intent().putExtra(NewVersionBuyOrderActivity.ORDERID, sequence)).setup()

    /**
     * Waits until a TDialog fragment has a view, then returns the view of the last one in the
     * fragment list, so a dialog opened from another is found in its place.
     */
    private fun dialog(activity: FragmentActivity): View {
        waitFor { activity.supportFragmentManager.fragments.filterIsInstance<TDialog>().lastOrNull()?.view != null }
        return activity.supportFragmentManager.fragments.filterIsInstance<TDialog>().last().view!!
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Waits for the screen to show the order: its links and buttons are visible in the layout before it comes. */
    private fun awaitOrder(screen: FragmentActivity, o: ExchangeState.OtcOrder) =
            assertTrue(waitFor { text(screen.window.decorView, R.id.tv_sequence) == o.sequence })

    @Test
    fun buyShowsPaymentMarksPaidAndGetsTheCoinOnRelease() {
        val o = buyOrder()
        val controller = open(NewVersionBuyOrderActivity::class.java, o.sequence)
        val screen = controller.get()
        // The payment type text is empty until the order loads, so it marks the screen as ready.
        assertTrue(waitFor { text(screen.window.decorView, R.id.tv_payment_type).isNotEmpty() })
        // The first method the ad takes, Alipay, is selected at the start.
        assertEquals("Alipay", screen.selectPaymentBean!!.title)
        // the seller's payee and account, as the seller stored them, of the kinds the ad takes (not the bank)
        assertEquals("maker@alipay.example", text(screen.window.decorView, R.id.tv_account))
        // Only the kinds the ad takes are offered, so the seller's bank account is left out.
        assertEquals(listOf("Alipay", "WeChat Pay"), screen.paymentList)
        // the buyer pays by WeChat
        screen.findViewById<View>(R.id.ll_payment).performClick()
        val methods = dialog(screen).findViewById<RecyclerView>(R.id.recycler_view)
        // Measure and layout make the RecyclerView create its child views; without them getChildAt
        // finds no row to click.
        methods.measure(0, 0)
        methods.layout(0, 0, 480, 1000)
        // Child 1 is WeChat Pay, and picking it must switch the shown account to the seller's
        // WeChat one.
        methods.getChildAt(1).performClick()
        assertEquals("maker-wechat", text(screen.window.decorView, R.id.tv_account))
        screen.findViewById<View>(R.id.btn_pay_confirm).performClick()
        val confirm = dialog(screen)
        assertEquals("Maker", text(confirm, R.id.tv_account_name))
        confirm.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming payment marks the order paid on the server, and the pay button is then
        // hidden.
        assertTrue(waitFor { o.status == ExchangeState.OTC_PAID })
        assertTrue(waitFor { screen.findViewById<View>(R.id.btn_pay_confirm).visibility == View.GONE })
        // the seller's order screen and release dialog show the method paid with
        HttpClient.instance.token = state.newSession(o.seller, ExchangeState.LOGIN_DONE).token
        val seller = open(NewVersionSellOrderActivity::class.java, o.sequence).get()
        assertTrue(waitFor { text(seller.window.decorView, R.id.tv_account) == "maker-wechat" })
        seller.findViewById<View>(R.id.btn_send_coin).performClick()
        assertEquals("WeChat Pay", text(dialog(seller), R.id.tv_payment_type))
        // Switches back to the logged-in user's token, so later calls from the app act as the
        // buyer again.
        HttpClient.instance.token = LoginManager.getInstance().token
        val before = state.balance(user, ExchangeState.OTC, "USDT").normal
        state.otcRelease(o.seller, o)
        // Releasing the paid order adds the 20 USDT to the buyer's OTC balance.
        assertEquals(before + BigDecimal("20"), state.balance(user, ExchangeState.OTC, "USDT").normal)
        // Pausing and resuming reloads the order, which must now show as complete.
        controller.pause().resume()
        assertTrue(waitFor { text(screen.window.decorView, R.id.tv_state) == screen.getString(R.string.otc_order_complete) })
    }

    @Test
    fun cancelsAnUnpaidOrderOnlyOnceTicked() {
        val o = buyOrder()
        val screen = open(NewVersionBuyOrderActivity::class.java, o.sequence).get()
        awaitOrder(screen, o)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_cancel_order).visibility)
        screen.findViewById<View>(R.id.tv_cancel_order).performClick()
        val d = dialog(screen)
        // Confirming without ticking the has-not-paid box shows a toast and leaves the order
        // waiting for payment.
        d.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(screen.getString(R.string.otc_tip_tickNotPaid), ShadowToast.getTextOfLatestToast())
        assertEquals(ExchangeState.OTC_WAIT_PAY, o.status)
        d.findViewById<View>(R.id.cb_pay).performClick()
        // Two clicks tick and untick the box, so it ends unticked.
        d.findViewById<View>(R.id.cb_pay).performClick()
        // Resetting the toasts makes sure the next check reads a new toast and not the one above.
        ShadowToast.reset()
        d.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(screen.getString(R.string.otc_tip_tickNotPaid), ShadowToast.getTextOfLatestToast())
        d.findViewById<View>(R.id.cb_pay).performClick()
        // With the box ticked once, confirming cancels the order.
        d.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(waitFor { o.status == ExchangeState.OTC_CANCELED })
        assertTrue(waitFor { text(screen.window.decorView, R.id.tv_state) == screen.getString(R.string.otc_order_cancel) })
    }

    @Test
    fun aBankTransferOrderShowsTheBankBesideTheAccount() {
        // The first BTC ad takes bank transfer, so the order shows the bank beside the account.
        val o = state.createOtcOrder(user, state.ads.first { it.coin == "BTC" }, BigDecimal("0.1"))
        val screen = open(NewVersionBuyOrderActivity::class.java, o.sequence).get()
        awaitOrder(screen, o)
        assertEquals("Bank transfer", text(screen.window.decorView, R.id.tv_payment_type))
        // The account number and the bank name are shown together, separated by one space.
        assertEquals("6222000011112222 Example Bank", text(screen.window.decorView, R.id.tv_account))
    }

    @Test
    fun sellReleasesTheCoinWithTheFundPassword() {
        user.fundPassword = "fund-1"
        // The fund password must match the one set just above for the payment method to be stored.
        state.addPayment(user, "fund-1", "otc.payment.alipay", "Seller Me", "me@alipay.example", "", "", "")
        val o = sellOrder()
        // The buyer marks the order paid, which shows the release button to the seller.
        state.otcPaid(o.buyer, o)
        val screen = open(NewVersionSellOrderActivity::class.java, o.sequence).get()
        awaitOrder(screen, o)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_send_coin).visibility)
        screen.findViewById<View>(R.id.btn_send_coin).performClick()
        val confirm = dialog(screen)
        assertEquals("Seller Me", text(confirm, R.id.tv_account_name))
        confirm.findViewById<View>(R.id.tv_confirm).performClick()
        // After the first dialog is confirmed, the fund password dialog takes its place as the
        // last TDialog.
        val pwd = dialog(screen)
        pwd.findViewById<PwdSettingView>(R.id.pwd_login_pwd).setEditText("wrong")
        pwd.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Wrong fund password" })
        // A wrong password shows a toast and leaves the order paid.
        assertEquals(ExchangeState.OTC_PAID, o.status)
        val before = state.balance(o.buyer, ExchangeState.OTC, "USDT").normal
        pwd.findViewById<PwdSettingView>(R.id.pwd_login_pwd).setEditText("fund-1")
        pwd.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(waitFor { o.status == ExchangeState.OTC_DONE })
        // The right password completes the order, and the buyer gets the 20 USDT.
        assertEquals(before + BigDecimal("20"), state.balance(o.buyer, ExchangeState.OTC, "USDT").normal)
    }

    @Test
    fun complainsAndCancelsTheComplaint() {
        val o = buyOrder()
        state.otcPaid(user, o)
        // a newer paid order: the complaint is on the order the screen shows
        val newer = buyOrder().also { state.otcPaid(user, it) }
        val controller = open(NewVersionBuyOrderActivity::class.java, o.sequence)
        val screen = controller.get()
        awaitOrder(screen, o)
        screen.findViewById<View>(R.id.tv_complain).performClick()
        val started = shadowOf(screen).nextStartedActivity
        val form = Robolectric.buildActivity(OTCComplaintActivity::class.java, started).setup().get()
        // Submitting with no reason chosen shows the choose-reason toast.
        form.findViewById<View>(R.id.activity_icon_otc_complaint_submit).performClick()
        assertEquals(form.getString(R.string.otc_shensu_reason_choose), ShadowToast.getTextOfLatestToast())
        form.findViewById<View>(R.id.activity_otc_complaint_type_layout).performClick()
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView.performItemClick(null, 0, 0)
        form.findViewById<View>(R.id.activity_icon_otc_complaint_submit).performClick()
        // With a reason chosen but no text, the form asks for the text next.
        assertEquals(form.getString(R.string.otc_shensu_reason_input), ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.activity_otc_complaint_edittext_content).setText("no coin yet")
        form.findViewById<View>(R.id.activity_icon_otc_complaint_submit).performClick()
        assertTrue(waitFor { form.isFinishing })
        // Only the order the screen shows is complained about; the newer paid order stays paid.
        assertEquals(ExchangeState.OTC_COMPLAINED, o.status)
        assertEquals(ExchangeState.OTC_PAID, newer.status)
        // Pausing and resuming reloads the order so the cancel-appeal button shows.
        controller.pause().resume()
        assertTrue(waitFor { screen.findViewById<View>(R.id.btn_cancel_appeal).visibility == View.VISIBLE })
        screen.findViewById<View>(R.id.btn_cancel_appeal).performClick()
        dialog(screen).findViewById<View>(R.id.tv_confirm_btn).performClick()
        // Cancelling the complaint returns the order to paid.
        assertTrue(waitFor { o.status == ExchangeState.OTC_PAID })
    }

    @Test
    fun myOrdersAreListedByStateAndADoneOrderShowsItsState() {
        val waiting = buyOrder()
        // done is paid and then released by its seller; cancelled is cancelled by the user.
        val done = buyOrder().also { state.otcPaid(user, it); state.otcRelease(it.seller, it) }
        val cancelled = buyOrder().also { state.otcCancel(user, it) }
        val controller = Robolectric.buildActivity(OTCOrdersActivity::class.java).setup()
        val pages = controller.get().fragments.map { it as OTCOrderFragment }
        // Maps a tab index to the sequences its fragment lists.
        val shown = { page: Int -> pages[page].list.map { it.sequence } }
        // all, unpaid, paid, complained, cancelled, done
        assertTrue(waitFor { shown(0) == listOf(cancelled, done, waiting).map { it.sequence } })
        // Each order appears only on its own state's tab, so the paid and complained tabs stay
        // empty.
        assertTrue(waitFor { shown(1) == listOf(waiting.sequence) && shown(4) == listOf(cancelled.sequence) && shown(5) == listOf(done.sequence) })
        assertTrue(shown(2).isEmpty() && shown(3).isEmpty())
        // an order of mine as buyer opens the buy order screen
        val rv = pages[1].view!!.findViewById<RecyclerView>(R.id.rv_orders)
        rv.measure(0, 0)
        rv.layout(0, 0, 480, 1000)
        // After layout, child 0 of the unpaid tab is the waiting order, and tapping it opens the
        // buy order screen.
        rv.getChildAt(0).performClick()
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(NewVersionBuyOrderActivity::class.java.name, started.component!!.className)
        assertEquals(waiting.sequence, started.getStringExtra(NewVersionBuyOrderActivity.ORDERID))
        // The orders screen is torn down before the state screen is built.
        controller.pause().stop().destroy()

        // the state screen, as the buy order screen opens it for a done order
        val stateScreen = open(OTCOrderStateActivity::class.java, done.sequence).get()
        // The state screen for the done order must show it as complete.
        awaitOrder(stateScreen, done)
        assertEquals(stateScreen.getString(R.string.otc_order_complete), text(stateScreen.window.decorView, R.id.tv_order_state))
    }

    /**
     * Kept in the companion so it counts logins across this class's test instances.
     */
    companion object {
        private var counter = 0
    }
}
