/*
 * Tests the transfer screen that moves USDT between the spot and OTC accounts, and from spot into
 * the deposit account, under Robolectric. Each test registers a fresh user and credits USDT
 * directly in ExchangeServer's state. It then opens the screen through a start function run on one
 * shared main activity and works the USDT page. Results are checked against the server's balances
 * and against the cash-flow screen the records link opens. The main activity is created on first
 * use and torn down after each test.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositAssetBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.fragment.OTCTransferFragment
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.newi.CashFlowActivity
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.waitFor
import com.selvolio.chainup.registerAndLogIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class OTCTransferActivityTest {

    private lateinit var user: ExchangeState.User

    /** Registers and logs in a new user against the stand-in, keeping the token as the app does. */
    @Before
    fun login() {
        ExchangeServer.start()
        PublicInfoManager.getInstance()
        waitFor { DataManager.getCoinsFromDB().isNotEmpty() }
        // Worked number: the first test registers "13911001000", the next "13911001001".
        val mobile = "1391100" + (1000 + counter++)
        user = registerAndLogIn(mobile)
    }

    private fun balance(account: String) = ExchangeServer.state.balance(user, account, "USDT").normal

    /**
     * Built on the first open and reused by later opens in the same test; close tears it down.
     */
    private var main: ActivityController<NewMainActivity>? = null

    @After
    fun close() {
        main?.pause()?.stop()?.destroy()
    }

    /** Opens the screen from the main screen as its callers do; returns the page of the coin it was opened for. */
    private fun open(start: (Context) -> Unit): Pair<OTCTransferActivity, OTCTransferFragment> {
        if (main == null) main = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        // The start function receives the main activity as its Context and must start the screen
        // there, as the intent is read back from it next.
        start(main!!.get())
        val intent = shadowOf(main!!.get()).nextStartedActivity
        val activity = Robolectric.buildActivity(OTCTransferActivity::class.java, intent).setup().get()
        // The page is looked up by the index of "USDT" among the tab titles, so it depends on the
        // fragments being in the same order as the titles.
        val page = activity.fragments[activity.tabTitles.indexOf("USDT")] as OTCTransferFragment
        return activity to page
    }

    private fun text(page: OTCTransferFragment, id: Int) = page.view!!.findViewById<TextView>(id).text.toString()

    private fun transfer(page: OTCTransferFragment, amount: String) {
        page.view!!.findViewById<EditText>(R.id.fragment_otc_transfer_edittext).setText(amount)
        page.view!!.findViewById<View>(R.id.fragment_otc_transfer_btn).performClick()
    }

    @Test
    fun movesCoinIntoTheOtcAccountAndBackOut() {
        ExchangeServer.state.deposit(user, "USDT", BigDecimal("100"))
        val (activity, page) = open { OTCTransferActivity.newIntent(it, "USDT", "bibi") }
        // from the spot account into the OTC account
        assertTrue(waitFor { text(page, R.id.fragment_otc_transfer_first_content).startsWith("100") })
        assertEquals("Spot account", text(page, R.id.fragment_otc_transfer_first_title))

        transfer(page, "30")
        assertTrue(waitFor { balance(ExchangeState.OTC).compareTo(BigDecimal("30")) == 0 })
        // Worked number: 100 credited minus 30 moved leaves 70 on spot.
        assertEquals(0, balance(ExchangeState.EXCHANGE).compareTo(BigDecimal("70")))
        assertTrue(waitFor { text(page, R.id.fragment_otc_transfer_second_content).startsWith("30") })

        // the arrow turns the direction: out of the OTC account
        page.view!!.findViewById<View>(R.id.fragment_otc_transfer_change_account).performClick()
        assertEquals("OTC account", text(page, R.id.fragment_otc_transfer_first_title))
        page.view!!.findViewById<View>(R.id.fragment_otc_transfer_all_btn).performClick()
        // The all button fills the field with the OTC balance, which is 30 at this point.
        assertTrue(text(page, R.id.fragment_otc_transfer_edittext).startsWith("30"))
        transfer(page, "10")
        assertTrue(waitFor { balance(ExchangeState.OTC).compareTo(BigDecimal("20")) == 0 })
        // Worked number: 30 minus 10 leaves 20 in OTC, and spot grows from 70 to 80.
        assertEquals(0, balance(ExchangeState.EXCHANGE).compareTo(BigDecimal("80")))

        // the records link lists both transfers, newest first, each with its direction; not one to the contract account
        ExchangeServer.state.transfer(user, ExchangeState.EXCHANGE, ExchangeState.CONTRACT, "USDT", BigDecimal("1"))
        assertEquals(listOf("Type", "10 OTC to spot", "30 Spot to OTC"), records(activity, R.id.tv_righttext, "otc_transfer"))
    }

    /** Taps the screen's records link; gives the cash-flow screen's last column head and its rows. */
    private fun records(activity: OTCTransferActivity, link: Int, scene: String): List<String> {
        activity.findViewById<View>(link).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The records link must open the cash-flow screen for the given scene.
        assertEquals(scene, intent.getStringExtra(CashFlowActivity.SELECTKEY))
        val cash = Robolectric.buildActivity(CashFlowActivity::class.java, intent).setup().get()
        waitFor { cash.beanList.isNotEmpty() }
        return listOf(cash.findViewById<TextView>(R.id.tv_state).text.toString()) +
                cash.beanList.map { BigDecimal(it.amount).stripTrailingZeros().toPlainString() + " " + it.statusText }
    }

    @Test
    fun moreThanTheBalanceIsRefused() {
        ExchangeServer.state.deposit(user, "USDT", BigDecimal("5"))
        // OTC side: the server refuses and its message is shown
        val (_, page) = open { OTCTransferActivity.newIntent(it, "USDT", "otc") }
        // Opened for "otc", the spot 5 shows in the second slot, so the 1 is asked from the OTC
        // account, which holds nothing.
        assertTrue(waitFor { text(page, R.id.fragment_otc_transfer_second_content).startsWith("5") })
        ShadowToast.reset()
        transfer(page, "1")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast())
        // The refused move leaves spot at 5.
        assertEquals(0, balance(ExchangeState.EXCHANGE).compareTo(BigDecimal("5")))

        // deposit account: the form checks the spot balance before asking the server
        val list = arrayListOf<DepositAssetBean.DepositCoinMap>()
        // Fetches the deposit account's coin map synchronously, so the list is full before it is
        // used.
        HttpClient.instance.getAccount4Deposit().blockingSubscribe(object : NetObserver<DepositAssetBean>() {
            override fun onHandleSuccess(t: DepositAssetBean?) {
                list.addAll(t!!.allCoinMap)
            }
        })
        // Coins ordered by their sort value, limited to those with depositOpen "1", each matched
        // to its deposit entry by symbol; first throws if a coin has no entry.
        val byTab = DataManager.getCoinsFromDB().sortedBy { it.sort }.filter { it.depositOpen == "1" }
                .map { c -> list.first { it.coinSymbol == c.name } }
        val (depositScreen, deposit) = open { OTCTransferActivity.newIntent(it, "USDT", ArrayList(byTab)) }
        ShadowToast.reset()
        transfer(deposit, "6")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // 6 is more than the 5 on spot, so the form refuses before asking the server and the
        // deposit balance stays zero.
        assertEquals("可用余额不足", ShadowToast.getTextOfLatestToast())
        assertEquals(0, balance(ExchangeState.DEPOSIT).signum())
        transfer(deposit, "2")
        assertTrue(waitFor { balance(ExchangeState.DEPOSIT).compareTo(BigDecimal("2")) == 0 })
        // Worked number: 5 minus 2 leaves 3 on spot, and the deposit account now holds 2.
        assertEquals(0, balance(ExchangeState.EXCHANGE).compareTo(BigDecimal("3")))
        assertEquals(listOf("State", "2 Done"), records(depositScreen, R.id.iv_right2nd, "deposit_transfer"))
    }

    companion object {
        /**
         * Bumped once per setup, so each test registers a mobile number not used before in the
         * run.
         */
        private var counter = 0
    }
}
