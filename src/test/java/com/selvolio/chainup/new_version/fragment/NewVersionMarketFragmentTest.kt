/*
 * Robolectric test for the market page: after loading public info from ExchangeServer into
 * DataManager, it hosts NewVersionMarketFragment, checks the ViewPager opens on the first market
 * area, and compares that page's rows with DataManager's pairs for the market. It then places a
 * crossing buy order on ExchangeState and waits until the pair's close price on the page equals
 * the ask it traded at. The shared waitFor helper is used as a Boolean inside assertTrue.
 */
package com.selvolio.chainup.new_version.fragment

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class NewVersionMarketFragmentTest {

    @Before
    fun loadPublicInfo() {
        ExchangeServer.start()
        DataManager.clearCoinMaps()
        // Clearing the likes leaves no favourites, which is why the pager below is expected on
        // page 1 rather than 0.
        LikesManager.clearItems()
        // The request completes in the background, so the loop below polls the coin maps for up to
        // 10 seconds.
        PublicInfoManager.getPublicInfo()
        val deadline = System.currentTimeMillis() + 10_000
        while (DataManager.getCoinMaps().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // The poll watches only the coin maps, so a fixed pause follows before the test reads
        // other state.
        Thread.sleep(200)
    }

    @Test
    fun eachMarketAreaListsItsSymbolsAndFollowsTheirDeals() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = NewVersionMarketFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val pager = fragment.view!!.findViewById<ViewPager>(R.id.vp_market)
        pager.measure(0, 0)
        // The pager is measured and laid out so its pages exist and have views before they are
        // read.
        pager.layout(0, 0, 480, 4000)
        shadowOf(Looper.getMainLooper()).idle()
        // no favourites: the first market area opens
        assertEquals(1, pager.currentItem)
        val adapter = pager.adapter as MarketPageAdapter
        // The page title is the market name that DataManager.getCoinMapByMarket is keyed by.
        val market = adapter.getPageTitle(1).toString()
        val page = adapter.getItem(1) as MarketTrendFragment
        val list = page.view!!.findViewById<RecyclerView>(R.id.rv_market_detail)
        // Maps each visible row's coin text plus market text to its close-price text; the key must
        // equal the pair's name, as the assertion below compares them.
        fun rows(): Map<String, String> {
            list.measure(0, 0)
            list.layout(0, 0, 480, 4000)
            return (0 until list.childCount).map { list.getChildAt(it) }.associate {
                it.findViewById<TextView>(R.id.tv_coin_name).text.toString() + it.findViewById<TextView>(R.id.tv_market_name).text to
                    it.findViewById<TextView>(R.id.tv_close_price).text.toString()
            }
        }
        val symbols = DataManager.getCoinMapByMarket(market)
        assertEquals(symbols.map { it.name }.toSet(), rows().keys)
        // "--" is the placeholder shown before a price arrives, so this waits for every row to get
        // one.
        assertTrue(waitFor { rows().values.none { it == "--" } })

        // a deal at the best ask moves the symbol's last price on the page
        val state = ExchangeServer.state
        val symbol = symbols.first()
        val ask = synchronized(state) { state.depth(symbol.symbol, ExchangeState.SELL, 0).first().first }
        state.placeOrder(state.userByAccount("taker@example.com")!!, symbol.symbol, ExchangeState.BUY, ExchangeState.LIMIT, ask, BigDecimal("0.1"))
        // Grouping commas are removed before parsing the shown price, and compareTo ignores scale.
        assertTrue(waitFor { BigDecimal(rows().getValue(symbol.name).replace(",", "")).compareTo(ask) == 0 })
    }
}
