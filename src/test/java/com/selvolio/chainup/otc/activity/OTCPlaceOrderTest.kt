/*
 * Drives the OTC order flow end to end under Robolectric against ExchangeServer's shared state.
 * Most tests register and log in a user, open the main screen's OTC tab and tap the first ad. They
 * then work the buy or sell form that the tap starts, or one built straight from an intent.
 * Assertions read both the screens and the server's orders, balances and payments, so a form step
 * passes only when its request really reached the server. Each next screen is built from the
 * intent the previous one fired, and all are torn down through their controllers at the end.
 */
package com.selvolio.chainup.otc.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.new_version.activity.otcTrading.NewVersionSellOrderActivity
import com.selvolio.chainup.new_version.fragment.NewVersionOTCTradingFragment
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.waitFor
import com.timmy.tdialog.TDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class OTCPlaceOrderTest {

    /**
     * A getter, so each read goes to ExchangeServer.state as it is at that moment rather than to a
     * copy taken when the test was made.
     */
    private val state get() = ExchangeServer.state
    private lateinit var user: ExchangeState.User
    /**
     * The account whose nickname the order and dealer screens must show as the other side of the
     * trade. The !! fails the test at once if the state has no such account.
     */
    private val maker get() = state.userByAccount("13800000000")!!

    @Before
    fun setUp() {
        // The server is started before PublicInfoManager is touched. The wait keeps every test
        // from beginning until coin maps are loaded and OTC is reported open.
        ExchangeServer.start()
        PublicInfoManager.getInstance()
        waitFor { DataManager.getCoinMaps().isNotEmpty() && PublicInfoManager.isOTCOpen() }
    }

    /** A new user with a nickname, certified, with a fund password unless told otherwise, logged in. */
    private fun login(mobile: String, certified: Boolean = true) {
        user = state.register("86", mobile, "", "secret-1")
        // Left at its default for an uncertified user; the last test relies on that to meet the
        // certification gate instead of a form.
        if (certified) user.authLevel = 1
        user.nickName = "Trader"
        user.fundPassword = "fund-1"
        // The same token goes to LoginManager and to HttpClient, so both the screens' login checks
        // and the requests use this session.
        val token = state.newSession(user, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token
    }

    /** Taps the first ad's button on the OTC tab, on the buy or the sell side; gives the tab. */
    private fun tapFirstAd(sell: Boolean, expectedPrice: String): ActivityController<NewMainActivity> {
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        // Selecting bottom item 3 creates the OTC trading fragment asynchronously, so the next
        // line waits until it exists and has a view.
        activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container).setCurrentItem(3, true)
        waitFor { activity.supportFragmentManager.fragments.any { it is NewVersionOTCTradingFragment && it.view != null } }
        val tab = activity.supportFragmentManager.fragments.filterIsInstance<NewVersionOTCTradingFragment>().first()
        if (sell) tab.view!!.findViewById<View>(R.id.tv_otc_sell).performClick()
        // Ready only when the list holds exactly one ad at the expected price. On the sell side
        // the tab's paymentStatus must also be set, and the loaded user info must be this test's
        // user. Together these keep the tap from landing on data from an earlier login.
        val loaded = { tab.list.map { it.price } == listOf(expectedPrice) && (!sell || tab.paymentStatus) && LoginManager.getInstance().userInfoData?.id == user.id }
        // Chaining two waits gives a second full wait when the first returns false, before the
        // test fails.
        assertTrue(waitFor(loaded) || waitFor(loaded))
        val rv = tab.view!!.findViewById<RecyclerView>(R.id.rv_otc_trading)
        // The RecyclerView only creates its rows once measured and laid out; without this
        // getChildAt(0) has no row to tap.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.getChildAt(0).findViewById<View>(R.id.item_otc_buy_submit_btn).performClick()
        // Running the main looper's pending work lets whatever the click posted finish before the
        // controller is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return controller
    }

    @Test
    fun placesABuyOrderFromAnAd() {
        login("13967770001")
        val controller = tapFirstAd(false, "6.9")
        val main = controller.get()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(BuyActivity::class.java.name, started.component!!.className)
        val buy = Robolectric.buildActivity(BuyActivity::class.java, started).setup()
        val a = buy.get()
        assertTrue(waitFor { a.findViewById<TextView>(R.id.tv_price).text.contains("6.9") })
        val cash = a.findViewById<EditText>(R.id.et_cash_amount)
        // below the ad's minimum of 100 the form refuses
        cash.setText("69")
        // Worked number: 69 cash at a price of 6.9 gives 10 coins; stripTrailingZeros makes a
        // field value such as "10.00" compare equal to "10".
        assertEquals("10", a.findViewById<EditText>(R.id.et_symbol_amount).text.toString().let { BigDecimal(it).stripTrailingZeros().toPlainString() })
        a.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(a.getString(R.string.otc_single_min), ShadowToast.getTextOfLatestToast())
        // above its maximum too
        cash.setText("60000")
        a.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(a.getString(R.string.otc_single_max), ShadowToast.getTextOfLatestToast())
        // Neither refused amount may have produced an order on the server.
        assertTrue(state.otcOrders.none { it.buyer === user })

        // 690 at 6.9 is 100 coins, which the order's volume is checked against below.
        cash.setText("690")
        a.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(waitFor { synchronized(state) { state.otcOrders.any { it.buyer === user } } })
        val order = state.otcOrders.last { it.buyer === user }
        assertEquals(0, BigDecimal("100").compareTo(order.volume))
        assertEquals(ExchangeState.OTC_WAIT_PAY, order.status)
        var toOrder: android.content.Intent? = null
        // The next screen starts only after the server answers, so the lambda keeps polling and
        // stores the intent once one appears.
        assertTrue(waitFor { toOrder = shadowOf(a).nextStartedActivity; toOrder != null })
        assertEquals(BuyPlaceOrderActivity::class.java.name, toOrder!!.component!!.className)
        assertEquals(order.sequence, toOrder!!.getStringExtra(BuyPlaceOrderActivity.ORDERID))
        // The buy form is torn down before the order screen is built from the intent it fired.
        buy.pause().stop().destroy()

        // the order screen names the seller; their info, and following them
        val placed = Robolectric.buildActivity(BuyPlaceOrderActivity::class.java, toOrder).setup()
        assertTrue(waitFor { placed.get().findViewById<TextView>(R.id.tv_seller).text.toString() == maker.otcNickName })
        placed.get().findViewById<View>(R.id.ly_buyer).performClick()
        // Marking the order done on the server before the dealer screen loads makes the done count
        // below include it.
        order.status = ExchangeState.OTC_DONE
        val dealer = Robolectric.buildActivity(DealerInfoActivity::class.java, shadowOf(placed.get()).nextStartedActivity).setup()
        assertTrue(waitFor { dealer.get().findViewById<TextView>(R.id.tv_otc_nickname).text.toString() == maker.otcNickName })
        // at least this one, and as many as the seller has finished
        val done = synchronized(state) { state.otcOrders.count { (it.buyer === maker || it.seller === maker) && it.status == ExchangeState.OTC_DONE } }
        assertEquals(done.toString(), dealer.get().findViewById<TextView>(R.id.tv_done_order).text.toString())
        // The register time is formatted as yyyy-MM-dd in the default time zone and prefixed with
        // the otc_reg_time string.
        assertEquals(dealer.get().getString(R.string.otc_reg_time) + java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date(maker.registerTime)),
                dealer.get().findViewById<TextView>(R.id.tv_register_time).text.toString())
        dealer.get().findViewById<View>(R.id.activity_dealer_focus).performClick()
        // The follow request is checked on the server: the maker's id must appear among this
        // user's contacts.
        assertTrue(waitFor { maker.id in user.contacts })
        dealer.pause().stop().destroy()
        placed.pause().stop().destroy()
        controller.pause().stop().destroy()
    }

    @Test
    fun placesASellOrderFromAnAd() {
        login("13967770002")
        // 1000 USDT in the OTC account's normal balance covers the 100 coins this sale locks.
        state.balance(user, ExchangeState.OTC, "USDT").normal = BigDecimal("1000")
        // a WeChat account too, which the Alipay ad does not take
        state.addPayment(user, "fund-1", "otc.payment.wxpay", "Me", "me-wechat", "", "", "")
        // Two accounts are added; only the second is of a kind the ad accepts, so the choice list
        // offers that one alone.
        state.addPayment(user, "fund-1", "otc.payment.alipay", "Me", "me@pay.example", "", "", "")
        val controller = tapFirstAd(true, "6.8")
        val main = controller.get()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SellActivity::class.java.name, started.component!!.className)
        val sell = Robolectric.buildActivity(SellActivity::class.java, started).setup()
        val a = sell.get()
        assertTrue(waitFor { a.myPaymentKeys.isNotEmpty() && a.findViewById<TextView>(R.id.tv_price).text.contains("6.8") })
        // 680 at 6.8 is 100 coins, the volume and the lock checked after the order is placed.
        a.findViewById<EditText>(R.id.et_cash_amount).setText("680")
        val confirm = a.findViewById<View>(R.id.btn_confirm)
        // no fund password, then no payment method chosen: refused by the form
        confirm.performClick()
        assertEquals(a.getString(R.string.otc_input_pwd), ShadowToast.getTextOfLatestToast())
        // A non-empty but wrong password passes the password check, so the next refusal comes from
        // the missing payment method.
        a.findViewById<EditText>(R.id.et_asset_pwd).setText("wrong")
        confirm.performClick()
        assertEquals(a.getString(R.string.otc_choose_pay_way), ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.tv_switch_payment).performClick()
        // the list is "add a method", Alipay, cancel
        val choose = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        // Position 1 is the one account the ad accepts, after "add a method" at position 0.
        choose.listView.performItemClick(null, 1, 1)
        // a wrong fund password is refused by the server
        confirm.performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Wrong fund password" })
        // The server refused the password, so no order with this seller exists yet.
        assertTrue(state.otcOrders.none { it.seller === user })

        a.findViewById<EditText>(R.id.et_asset_pwd).setText("fund-1")
        confirm.performClick()
        assertTrue(waitFor { synchronized(state) { state.otcOrders.any { it.seller === user } } })
        val order = state.otcOrders.last { it.seller === user }
        assertEquals(0, BigDecimal("100").compareTo(order.volume))
        // The sold 100 coins move into the OTC balance's lock as the order is placed.
        assertEquals(0, BigDecimal("100").compareTo(state.balance(user, ExchangeState.OTC, "USDT").lock))
        assertTrue(waitFor { shadowOf(a).nextStartedActivity?.let { it.component!!.className == SellPlaceOrderActivity::class.java.name && it.getStringExtra(SellPlaceOrderActivity.ORDERID) == order.sequence } == true })
        sell.pause().stop().destroy()
        // the order carries the method chosen, and the seller's order screen shows it alone
        assertEquals("me@pay.example", order.payment!!.account)
        val shown = Robolectric.buildActivity(NewVersionSellOrderActivity::class.java,
                Intent().putExtra(NewVersionSellOrderActivity.ORDERID, order.sequence)).setup().get()
        assertTrue(waitFor { shown.findViewById<TextView>(R.id.tv_account).text.toString() == "me@pay.example" })
        // The order screen lists only the method carried by the order, not every method the user
        // has.
        assertEquals(listOf("Alipay"), shown.paymentList)
        controller.pause().stop().destroy()
    }

    @Test
    fun aSaleToAnAdOfTwoKindsSendsTheKindPickedAfterAReload() {
        login("13967770004")
        state.balance(user, ExchangeState.OTC, "BTC").normal = BigDecimal("1")
        state.addPayment(user, "fund-1", "otc.payment.alipay", "Me", "me@pay.example", "", "", "")
        state.addPayment(user, "fund-1", "otc.payment.domestic.bank.transfer", "Me", "6222000099998888", "My Bank", "", "")
        // An ad by the maker at a price of 44000 that accepts two payment kinds, so the form must
        // offer both and send the one picked.
        val ad = ExchangeState.Ad(99000, maker, ExchangeState.BUY, "BTC", "CNY", BigDecimal("44000"), BigDecimal("1"),
                BigDecimal("1000"), BigDecimal("44000"), listOf("otc.payment.alipay", "otc.payment.domestic.bank.transfer"))
        // The ad goes into shared state under the lock and is removed in finally, so later tests
        // never see it even when an assertion fails.
        synchronized(state) { state.ads += ad }
        try {
            // Opened straight from an intent with the ad id; this test does not go through the OTC
            // tab.
            val sell = Robolectric.buildActivity(SellActivity::class.java, Intent().putExtra(SellActivity.ADVERTID, ad.id)).setup()
            val a = sell.get()
            val price = a.findViewById<TextView>(R.id.tv_price)
            // both kinds are offered once the ad shows
            assertTrue(waitFor { price.text.contains("44000") })
            assertEquals(listOf("Alipay", "Bank transfer"), a.ordersPaymentKeys.map { it.title })
            // "add a payment method" leaves the form; back on it, the form loads again
            a.findViewById<View>(R.id.tv_switch_payment).performClick()
            (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView.performItemClick(null, 0, 0)
            assertEquals(OTCChangePaymentActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            // Clearing the price before pause and resume makes the wait below pass only if the
            // form reloads the ad when it resumes.
            price.text = ""
            sell.pause().resume()
            assertTrue(waitFor { price.text.contains("44000") })
            // an amount fills the other field once
            a.findViewById<EditText>(R.id.et_cash_amount).setText("2200")
            // Worked number: 2200 cash at 44000 is 0.05 coins.
            assertEquals(0, BigDecimal("0.05").compareTo(BigDecimal(a.findViewById<EditText>(R.id.et_symbol_amount).text.toString())))

            // the list is "add a method", Alipay, Bank transfer, cancel: the bank is picked and sent
            a.findViewById<View>(R.id.tv_switch_payment).performClick()
            (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView.performItemClick(null, 2, 2)
            a.findViewById<EditText>(R.id.et_asset_pwd).setText("fund-1")
            a.findViewById<View>(R.id.btn_confirm).performClick()
            assertTrue(waitFor { synchronized(state) { state.otcOrders.any { it.seller === user } } })
            assertEquals("6222000099998888", state.otcOrders.last { it.seller === user }.payment!!.account)
            sell.pause().stop().destroy()
        } finally {
            synchronized(state) { state.ads -= ad }
        }
    }

    @Test
    fun anUncertifiedUserMeetsTheGateAndNoFormOpens() {
        // An uncertified login, so tapping the ad should show the gate rather than start a form.
        login("13967770003", certified = false)
        val controller = tapFirstAd(false, "6.9")
        val main = controller.get()
        // No form was started by the tap.
        assertNull(shadowOf(main).nextStartedActivity)
        // the last dialog: the main screen may have offered a newer build first
        val gate = main.supportFragmentManager.fragments.filterIsInstance<TDialog>().last()
        // "go to set" opens the real-name certification
        gate.view!!.findViewById<View>(R.id.tv_goto_set).performClick()
        assertEquals("com.selvolio.chainup.new_version.activity.personalCenter.RealNameCertificationActivity",
                shadowOf(main).nextStartedActivity.component!!.className)
        controller.pause().stop().destroy()
    }
}
