/*
 * Exercises NewMainActivity end to end against the test exchange server. setUp starts the server,
 * waits until public info has filled the coin maps with OTC open, and clears the token, so each
 * test begins logged out. The tests cover the home tab's server data, the tab count, back
 * handling, the update dialog, the market search, the contract drawer, the service tiles and the
 * volume ranking. Several tests change server or app-wide state (appBuild, otcOpen, contractOpen,
 * CVCTradeFragment.liveData4CoinMapBean, the current coin map) and put it back afterwards, because
 * later tests read it. Each test tears its screens down through pause, stop and destroy.
 */
package com.selvolio.chainup.ui.newi.main1

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.selvolio.chainup.R
import com.selvolio.chainup.StartProgram
import com.selvolio.chainup.manager.ContractPublicInfoManager
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.new_version.activity.asset.NewVersionMyAssetFragment
import com.selvolio.chainup.new_version.activity.MarketDetail4Activity
import com.selvolio.chainup.new_version.fragment.CVCTradeFragment
import com.selvolio.chainup.new_version.fragment.NewVersionHomepageFragment
import com.selvolio.chainup.new_version.fragment.SearchCoinFragment
import com.selvolio.chainup.ui.fragment.NewHomeDetailFragment
import com.selvolio.chainup.ui.newi.FunctionServiceActivity
import com.selvolio.chainup.ui.newi.revision.LoginActivity
import com.timmy.tdialog.TDialog
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class NewMainActivityTest {

    @Before
    fun setUp() {
        ExchangeServer.start()
        // getInstance runs before the wait, so the manager exists while the wait holds until the
        // coin maps are filled and OTC reports open.
        PublicInfoManager.getInstance()
        waitFor { DataManager.getCoinMaps().isNotEmpty() && PublicInfoManager.isOTCOpen() }
        // An empty token makes every test start logged out, whatever an earlier test left behind.
        LoginManager.getInstance().setToken("")
    }

    @Test
    fun startsOnTheHomeTabFilledFromTheServerAndTwoBacksLeave() {
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        val home = activity.supportFragmentManager.fragments.filterIsInstance<NewVersionHomepageFragment>().first()
        // Server data has reached the home fragment once its text includes a "/USDT" pair and a
        // line starting "24h Vol"; texts gathers every TextView under the view.
        assertTrue(waitFor { texts(home.view!!).let { t -> t.contains("/USDT") && t.any { it.startsWith("24h Vol") } } })
        // OTC and contract are both open on the server: home, markets, trade, OTC, contract
        assertEquals(5, activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container).childCount)

        // The first back press alone must not finish the screen; the second must.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
    }

    @Test
    fun theStartRunsTheRateServiceSoTheHomeHeaderShowsFiatFigures() {
        // Only create runs at first, so the started services can fill the currency sign before
        // start and resume build the header.
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).create()
        val services = StartProgram.runStartedServices()
        waitFor { RateManager.getCurrencySign().isNotEmpty() }
        controller.start().postCreate(null).resume().visible()
        val header = controller.get().findViewById<RecyclerView>(R.id.rv_header_symbol)
        // Each header figure must take the "≈" fiat form and none may read "≈ 0.00", so a value
        // computed from real rates is shown rather than zero.
        assertTrue(waitFor { texts(header).let { t -> t.any { it.startsWith("≈") } && "≈ 0.00" !in t } })
        // The services are destroyed here so that they do not keep running into later tests.
        services.forEach { it.destroy() }
        controller.pause().stop().destroy()
    }

    @Test
    fun aNewerBuildShowsTheUpdateDialogUntilItIsCancelled() {
        // build numbers compare as numbers: installed 9 is older than the server's 10
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // Sets the installed versionCode through Robolectric's package manager shadow, so the app
        // compares 9 with the server's appBuild of 10.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionCode = 9
        ExchangeServer.state.appBuild = 10
        try {
            var controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
            assertTrue(waitFor { updateDialog(controller.get()) != null })
            updateDialog(controller.get())!!.findViewById<View>(R.id.btn_cancel).performClick()
            controller.pause().stop().destroy()

            // the cancelled build is not offered again
            controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
            waitFor { updateDialog(controller.get()) != null }
            assertNull(updateDialog(controller.get()))
            controller.pause().stop().destroy()
        } finally {
            // The finally block puts appBuild back to 1, so later tests do not see a newer build
            // and get the dialog.
            ExchangeServer.state.appBuild = 1
        }
    }

    @Test
    fun withOTCAndContractClosedTheAssetTabAsksForLogin() {
        ExchangeServer.state.otcOpen = "0"
        ExchangeServer.state.contractOpen = "0"
        try {
            // getPublicInfo refetches, and the wait confirms that the app sees both OTC and
            // contract closed before the screen is built.
            PublicInfoManager.getPublicInfo()
            assertTrue(waitFor { !PublicInfoManager.isOTCOpen() && !PublicInfoManager.isContractOpen() })
            val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
            val activity = controller.get()
            val tabs = activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container)
            // With both closed the bar has four tabs instead of five; index 3 is then the asset
            // tab, which must start LoginActivity while logged out and stay hidden.
            assertEquals(4, tabs.childCount)
            tabs.setCurrentItem(3, true)
            assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertFalse(activity.supportFragmentManager.fragments.any { it is NewVersionMyAssetFragment && it.isVisible })
            controller.pause().stop().destroy()
        } finally {
            // Both switches are reopened and refetched whatever the outcome, since setUp only
            // waits for OTC and the other tests expect five tabs.
            ExchangeServer.state.otcOpen = "1"
            ExchangeServer.state.contractOpen = "1"
            PublicInfoManager.getPublicInfo()
            waitFor { PublicInfoManager.isOTCOpen() && PublicInfoManager.isContractOpen() }
        }
    }

    @Test
    fun theMarketSearchBoxFiltersTheSymbols() {
        // A fresh LiveData drops any trading pair that an earlier test chose before the trade tab
        // is built.
        CVCTradeFragment.liveData4CoinMapBean = android.arch.lifecycle.MutableLiveData()
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        // Index 2 is the trade tab, counting from home and markets.
        activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation_bar_container).setCurrentItem(2, true)
        assertTrue(waitFor { activity.findViewById<View>(R.id.tv_coin_map) != null })
        activity.findViewById<View>(R.id.tv_coin_map).performClick()
        val search = activity.findViewById<EditText>(R.id.et_search)
        assertEquals(View.VISIBLE, search.visibility)
        // usdt is a lambda, so each call reads the fragments and their data as they are at that
        // moment; it takes the first SearchCoinFragment whose list has entries.
        val usdt = { activity.supportFragmentManager.fragments.filterIsInstance<SearchCoinFragment>().first { it.adapter.data.isNotEmpty() } }
        assertTrue(waitFor { activity.supportFragmentManager.fragments.filterIsInstance<SearchCoinFragment>().any { it.isAdded && it.adapter.data.size > 1 } })
        search.setText("eth")
        // The filter "eth" must leave only names containing ETH, ignoring case; the next check
        // makes sure the filter did not simply empty the list.
        assertTrue(waitFor { usdt().adapter.data.all { it.name.contains("ETH", true) } })
        assertTrue(usdt().adapter.data.isNotEmpty())
        search.setText("")
        // Clearing the search must bring back more than one symbol.
        assertTrue(waitFor { usdt().adapter.data.size > 1 })
        controller.pause().stop().destroy()
    }

    @Test
    fun theDrawerListsTheContractsWithLiveTickers() {
        val state = ExchangeServer.state
        // as on a run's first main screen, no contract is known until the start fetches them (the
        // manager's own first fetch, if this touches it first, is let in before)
        waitFor { ContractPublicInfoManager.contracts.isNotEmpty() }
        ContractPublicInfoManager.contracts.clear()
        // The start path must now refill the contracts, as it does on a run's first main screen.
        StartProgram.startServerAndPublicInfo()
        val eth = state.contracts.first { it.underlying == "ethusdt" }
        // close reads the server's current ticker close for the ETH contract under the state lock,
        // because the server side may update the ticker at the same time.
        val close = { BigDecimal(synchronized(state) { state.contractTicker(eth)["close"] as String }) }
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_contract)
        // row lays the list out at 480x1000 so that a view holder exists for the ETH contract's
        // position; the !! fails if that row is off screen.
        val row = {
            list.measure(0, 0)
            list.layout(0, 0, 480, 1000)
            list.findViewHolderForAdapterPosition(activity.contractList.indexOfFirst { it.symbol == eth.symbol })!!.itemView
        }
        val shown = { row().findViewById<TextView>(R.id.tv_close_price).text.toString().toBigDecimalOrNull() }
        // compareTo ignores scale, so "2000.0" shown and "2000.00" on the server still count as
        // equal.
        assertTrue(waitFor { shown()?.compareTo(close()) == 0 })
        // with its 24-hour change, as its ticker has it
        val rose = RateManager.getRoseText(synchronized(state) { state.contractTicker(eth)["rose"] as Double })
        assertEquals(rose, row().findViewById<TextView>(R.id.tv_rose).text.toString())

        // a deal on its underlying market moves the contract's last price, pushed by the socket
        val before = close()
        val taker = state.userByAccount("taker@example.com")!!
        // A limit buy of 0.1 by the taker account at 1% over the close, for example 2000 giving a
        // price of 2020.00, is meant to trade on ethusdt; the next line checks that the close
        // moved.
        synchronized(state) { state.placeOrder(taker, "ethusdt", ExchangeState.BUY, ExchangeState.LIMIT, before * BigDecimal("1.01"), BigDecimal("0.1")) }
        assertTrue(close().compareTo(before) != 0)
        assertTrue(waitFor { shown()?.compareTo(close()) == 0 })
        controller.pause().stop().destroy()
    }

    @Test
    fun theHomePagesMoreListsEveryServiceAndATabPickedThereComesBack() {
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        val home = activity.supportFragmentManager.fragments.filterIsInstance<NewVersionHomepageFragment>().first()
        assertTrue(waitFor { texts(home.view!!).contains("Security") })
        home.view!!.findViewById<View>(R.id.tv_more_service).performClick()
        // The for-result launch is kept so that its intent can carry the services screen's result
        // back below.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FunctionServiceActivity::class.java.name, started.intent.component!!.className)
        shadowOf(activity).clearNextStartedActivities()
        val services = Robolectric.buildActivity(FunctionServiceActivity::class.java, started.intent).setup().get()
        val list = services.findViewById<RecyclerView>(R.id.activity_function_list)
        // tap lays the list out at 480x1600 so the rows are children, clicks the first row whose
        // text contains the title, and returns the class the services screen started, or null.
        val tap = { title: String ->
            list.measure(0, 0)
            list.layout(0, 0, 480, 1600)
            (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(title) }.performClick()
            shadowOf(services).nextStartedActivity?.component?.className
        }
        // logged out, the security settings ask for a login first; logged in, they open
        assertEquals(LoginActivity::class.java.name, tap("Security"))
        val user = ExchangeServer.state.register("86", "13955570001", "", "secret-1")
        LoginManager.getInstance().setToken(ExchangeServer.state.newSession(user, ExchangeState.LOGIN_DONE).token)
        assertEquals(com.selvolio.chainup.ui.newi.SafetySettingActivity::class.java.name, tap("Security"))

        // the market is a tab of the main screen: the list closes and the main screen shows it
        assertNull(tap("Market"))
        assertTrue(services.isFinishing)
        // Robolectric does not pass a finished activity's result back by itself, so the test hands
        // the services screen's result code and intent to the main screen.
        shadowOf(activity).receiveResult(started.intent, shadowOf(services).resultCode, shadowOf(services).resultIntent)
        assertTrue(waitFor { activity.marketFragment.isVisible && !home.isVisible })
        controller.pause().stop().destroy()
    }

    @Test
    fun theVolumeRankingListsCoinsAndATappedOneOpensItsMarket() {
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        val home = activity.supportFragmentManager.fragments.filterIsInstance<NewVersionHomepageFragment>().first()
        val pager = home.view!!.findViewById<android.support.v4.view.ViewPager>(R.id.vp_homepage)
        // The pager must have built all three pages before switching; the ranking fragment is then
        // found by its tradeType "deal" rather than by position.
        assertTrue(waitFor { pager.adapter?.count == 3 })
        pager.currentItem = 2
        val deal = home.childFragmentManager.fragments.filterIsInstance<NewHomeDetailFragment>().first { it.tradeType == "deal" }
        val list = deal.view!!.findViewById<RecyclerView>(R.id.rv_market_detail)
        val rows = {
            list.measure(0, 0)
            list.layout(0, 0, 480, 1600)
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_coin_name) }
        }
        // a row a coin, named by the coin, ranked by the day's volume
        assertTrue(waitFor { rows().map { it.text.toString() }.sorted() == ExchangeServer.state.coins.keys.sorted() })
        // Volumes are read from tv_rose with thousands commas removed, so "1,234.5" becomes
        // 1234.5, and they must already be in descending order.
        val volumes = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_rose).text.toString().replace(",", "").toBigDecimal() }
        assertEquals(volumes.sortedDescending(), volumes)
        val eth = rows().indexOfFirst { it.text == "ETH" }

        list.getChildAt(eth).performClick()
        // The tapped coin's market is handed over through
        // MarketDetail4Activity.liveData4CoinMapBean, whose symbol must start with "eth".
        assertTrue(waitFor { MarketDetail4Activity.liveData4CoinMapBean.value?.symbol?.startsWith("eth") == true })
        assertEquals(MarketDetail4Activity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        controller.pause().stop().destroy()
    }

    @Test
    fun aHomeServiceTileOpensItsScreenAfterTheLoginCheck() {
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        // logged out, "Me" asks for a login first; logged in, "OTC orders" opens (OTC is open)
        assertEquals(LoginActivity::class.java.name, tapHomeService(activity, "Me"))
        val user = ExchangeServer.state.register("86", "13955570002", "", "secret-1")
        LoginManager.getInstance().setToken(ExchangeServer.state.newSession(user, ExchangeState.LOGIN_DONE).token)
        assertEquals(com.selvolio.chainup.otc.activity.OTCOrdersActivity::class.java.name, tapHomeService(activity, "OTC orders"))
        controller.pause().stop().destroy()
    }

    @Test
    fun theHomeTradeTileShowsItsPairOnTheTradeTab() {
        CVCTradeFragment.liveData4CoinMapBean = android.arch.lifecycle.MutableLiveData()
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val activity = controller.get()
        tapHomeService(activity, "Trade")
        val pair = { activity.supportFragmentManager.fragments.filterIsInstance<CVCTradeFragment>().firstOrNull()?.view?.findViewById<TextView>(R.id.tv_coin_map)?.text?.toString() }
        // The Trade tile must put ETH/BTC on the trade tab.
        assertTrue(waitFor { pair() == "ETH/BTC" })
        controller.pause().stop().destroy()
        // the chosen pair is kept app-wide: later tests start from BTC/USDT
        CVCTradeFragment.liveData4CoinMapBean = android.arch.lifecycle.MutableLiveData()
        PublicInfoManager.getInstance().setCurrentCoinMapName("BTC/USDT")
    }

    /** Taps the home page's service tile of that title; gives the screen it started, if any. */
    private fun tapHomeService(activity: NewMainActivity, title: String): String? {
        val home = activity.supportFragmentManager.fragments.filterIsInstance<NewVersionHomepageFragment>().first()
        val grid = home.view!!.findViewById<RecyclerView>(R.id.rv_service)
        assertTrue(waitFor { texts(grid).contains(title) })
        // Laying the grid out at 480x1600 makes the tiles children before they are searched.
        grid.measure(0, 0)
        grid.layout(0, 0, 480, 1600)
        // Clearing the queue first means the returned class comes from this tap only, and is null
        // if the tap started nothing.
        shadowOf(activity).clearNextStartedActivities()
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { texts(it).contains(title) }.performClick()
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    /**
     * A TDialog fragment counts as the update dialog only when its view holds btn_confirm; any
     * other TDialog, or none, gives null.
     */
    private fun updateDialog(activity: NewMainActivity): View? =
            (activity.supportFragmentManager.findFragmentByTag("TDialog") as TDialog?)?.view?.takeIf { it.findViewById<View>(R.id.btn_confirm) != null }

    /**
     * Collects the text of every TextView under v, depth first in child order; views that are
     * neither TextView nor ViewGroup add nothing.
     */
    private fun texts(v: android.view.View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
