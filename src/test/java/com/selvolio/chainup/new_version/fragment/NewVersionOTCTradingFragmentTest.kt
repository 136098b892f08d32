/*
 * Robolectric tests of the OTC tab in NewMainActivity against ExchangeServer, signed in with a
 * session token for a test user. They check the ads list by side and coin, the filters by amount
 * and by payment, and the dealer page opened from an ad. The screening and payment-choice
 * activities are built by hand from the captured intents and their results passed back with
 * receiveResult, since Robolectric only records started activities. The expected ads come from the
 * server's state: for USDT one sell ad at 6.9 and one buy ad at 6.8, for BTC one sell ad at 45000,
 * all from the maker account.
 */
package com.selvolio.chainup.new_version.fragment

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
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
import com.selvolio.chainup.new_version.activity.otcTrading.NewVersionPersonInfoActivity
import com.selvolio.chainup.otc.activity.OTCChangePaymentActivity
import com.selvolio.chainup.otc.activity.OTCScreeningActivity
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NewVersionOTCTradingFragmentTest {

    /**
     * Getters, so the state and the maker are looked up at use, after setUp has started the
     * server.
     */
    private val state get() = ExchangeServer.state
    private val maker get() = state.userByAccount("13800000000")!!

    @Before
    fun setUp() {
        ExchangeServer.start()
        PublicInfoManager.getInstance()
        // The tab is opened only after both the coin maps and the OTC-open flag are loaded.
        waitFor { DataManager.getCoinMaps().isNotEmpty() && PublicInfoManager.isOTCOpen() }
        // The user is reused if an earlier run already registered it, so registration happens at
        // most once per state.
        val u = state.userByAccount("13955550001") ?: state.register("86", "13955550001", "", "secret-1")
        // The same token goes to LoginManager and HttpClient so the UI's login state and the
        // requests use one session.
        val token = state.newSession(u, ExchangeState.LOGIN_DONE).token
        LoginManager.getInstance().token = token
        HttpClient.instance.token = token
    }

    private fun openTab(): Pair<ActivityController<NewMainActivity>, NewVersionOTCTradingFragment> {
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        // Bottom item 3 shows the OTC tab; the fragment is added later, so the wait below looks
        // for it with a view.
        activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container).setCurrentItem(3, true)
        waitFor { activity.supportFragmentManager.fragments.any { it is NewVersionOTCTradingFragment && it.view != null } }
        return controller to activity.supportFragmentManager.fragments.filterIsInstance<NewVersionOTCTradingFragment>().first()
    }

    /** The shown ads as side@price, after the list was given time to change. */
    private fun ads(tab: NewVersionOTCTradingFragment, expect: List<String>): List<String> {
        val shown = { tab.list.map { "${it.side}@${it.price}" } == expect }
        // Polls twice to double the time allowed; the result is ignored, and the caller's
        // assertEquals reports the actual list on failure.
        waitFor(shown) || waitFor(shown)
        return tab.list.map { "${it.side}@${it.price}" }
    }

    private fun row(tab: NewVersionOTCTradingFragment, id: Int): View {
        val rv = tab.view!!.findViewById<RecyclerView>(R.id.rv_otc_trading)
        // Exact measure specs give the RecyclerView a real size, so layout creates at least its
        // first row for getChildAt(0).
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.getChildAt(0).findViewById(id)
    }

    @Test
    fun listsBuyAndSellAdsByCoin() {
        val (controller, tab) = openTab()
        // the default OTC coin, USDT, on the buy side: the ads that sell it
        assertEquals(listOf("SELL@6.9"), ads(tab, listOf("SELL@6.9")))
        assertEquals("6.9", (row(tab, R.id.item_otc_unit_price) as TextView).text.toString())
        // Switching to the sell side lists the ads that buy the coin.
        tab.view!!.findViewById<View>(R.id.tv_otc_sell).performClick()
        assertEquals(listOf("BUY@6.8"), ads(tab, listOf("BUY@6.8")))
        // BTC: nobody buys it, one ad sells it
        val coins = tab.view!!.findViewById<TabLayout>(R.id.tl_otc_coin)
        (0 until coins.tabCount).map { coins.getTabAt(it)!! }.first { it.text == "BTC" }.select()
        // BTC on the sell side has no ad, so an empty list is the expected result.
        assertEquals(emptyList<String>(), ads(tab, emptyList()))
        tab.view!!.findViewById<View>(R.id.tv_otc_buy).performClick()
        assertEquals(listOf("SELL@45000"), ads(tab, listOf("SELL@45000")))
        controller.pause().stop().destroy()
    }

    @Test
    fun filtersAdsByAmountAndPayment() {
        val (controller, tab) = openTab()
        val activity = controller.get()
        assertEquals(listOf("SELL@6.9"), ads(tab, listOf("SELL@6.9")))
        // an amount below the ad's lowest limit leaves no ad; one within it brings it back
        val amount = tab.view!!.findViewById<EditText>(R.id.et_otc_amount)
        // Setting the text alone re-filters; no button press is needed.
        amount.setText("50")
        assertEquals(emptyList<String>(), ads(tab, emptyList()))
        amount.setText("200")
        assertEquals(listOf("SELL@6.9"), ads(tab, listOf("SELL@6.9")))

        // the screening page: payment "Bank transfer", chosen on the page it opens
        tab.view!!.findViewById<View>(R.id.iv_otc_screening).performClick()
        // Robolectric records the started activity without launching it, so the screening page is
        // built from the captured intent.
        val toScreening = shadowOf(activity).nextStartedActivityForResult
        assertEquals(OTCScreeningActivity::class.java.name, toScreening.intent.component!!.className)
        val screening = Robolectric.buildActivity(OTCScreeningActivity::class.java, toScreening.intent).setup()
        screening.get().findViewById<View>(R.id.activity_otc_screening_pay_type_layout).performClick()
        val toChoose = shadowOf(screening.get()).nextStartedActivityForResult
        val choose = Robolectric.buildActivity(OTCChangePaymentActivity::class.java, toChoose.intent).setup()
        val list = choose.get().findViewById<RecyclerView>(R.id.rv_change_payment)
        // Four payment types are listed; the one at index 3 yields "Bank transfer", as the check
        // below shows.
        assertTrue(waitFor { (list.adapter?.itemCount ?: 0) == 4 })
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(3).performClick()
        val chosen = shadowOf(choose.get())
        assertEquals(Activity.RESULT_OK, chosen.resultCode)
        // The chosen payment is handed back by hand, and a pause and resume cycle comes before the
        // label is checked.
        shadowOf(screening.get()).receiveResult(toChoose.intent, chosen.resultCode, chosen.resultIntent)
        screening.pause().resume()
        assertEquals("Bank transfer", screening.get().findViewById<TextView>(R.id.activity_otc_screening_pay_type).text.toString())
        screening.get().findViewById<View>(R.id.activity_otc_screening_done_btn).performClick()
        val screened = shadowOf(screening.get())
        // The screening page returns the payment as this key, not as its display name.
        assertEquals("otc.payment.domestic.bank.transfer", screened.resultIntent.getStringExtra("payment"))
        // Passing the result to the main activity applies the payment filter to the tab.
        shadowOf(activity).receiveResult(toScreening.intent, screened.resultCode, screened.resultIntent)
        // no USDT ad is paid by bank transfer; the BTC one is
        assertEquals(emptyList<String>(), ads(tab, emptyList()))
        // The amount is cleared so that only the payment filter decides what the BTC tab shows.
        amount.setText("")
        val coins = tab.view!!.findViewById<TabLayout>(R.id.tl_otc_coin)
        (0 until coins.tabCount).map { coins.getTabAt(it)!! }.first { it.text == "BTC" }.select()
        assertEquals(listOf("SELL@45000"), ads(tab, listOf("SELL@45000")))
        controller.pause().stop().destroy()
    }

    @Test
    fun showsADealersInfoAndAds() {
        val (controller, tab) = openTab()
        assertEquals(listOf("SELL@6.9"), ads(tab, listOf("SELL@6.9")))
        // Clicking the nickname in the first row opens the dealer's info page.
        row(tab, R.id.item_otc_user_nick).performClick()
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(NewVersionPersonInfoActivity::class.java.name, started.component!!.className)
        val info = Robolectric.buildActivity(NewVersionPersonInfoActivity::class.java, started).setup()
        val nick = info.get().findViewById<TextView>(R.id.tv_person_nick)
        assertTrue(waitFor { nick.text.toString() == maker.otcNickName })
        // the maker's ads that sell to the viewer, then those that buy from them
        assertTrue(waitFor { info.get().list.map { it.coin + "@" + it.price } == listOf("USDT@6.9", "BTC@45000") })
        info.get().findViewById<View>(R.id.tv_person_sell).performClick()
        // Asserted without waiting, so the switch must update the list from data the page already
        // holds.
        assertEquals(listOf("USDT@6.8"), info.get().list.map { it.coin + "@" + it.price })
        info.pause().stop().destroy()
        // Both activities are destroyed so they do not outlive the test.
        controller.pause().stop().destroy()
    }
}
