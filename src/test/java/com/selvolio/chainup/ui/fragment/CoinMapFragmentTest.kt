/*
 * Checks CoinMapFragment, which lists the pairs of one market. Choosing a pair returns it to the
 * host activity and stores it as the trading symbol. Given the custom-zone label as its market,
 * the fragment lists LikesManager's favourites instead. show builds a fresh host for each call,
 * idles the main looper and lays out the list so its rows can be read.
 */
package com.selvolio.chainup.ui.fragment

import android.app.Activity
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.stub.server.ExchangeServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoinMapFragmentTest {

    @Before
    fun loadPublicInfo() {
        ExchangeServer.start()
        DataManager.clearCoinMaps()
        PublicInfoManager.getPublicInfo()
        val deadline = System.currentTimeMillis() + 10_000
        while (DataManager.getCoinMaps().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(200)
    }

    private fun show(market: String, coin: String): Pair<FragmentActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CoinMapFragment.newInstance(market, coin)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Idling runs the work the fragment queued on creation, so the list is filled before
        // layout.
        shadowOf(Looper.getMainLooper()).idle()
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rv_coinmap)
        list.measure(0, 0)
        list.layout(0, 0, 480, 2000)
        return activity to list
    }

    @Test
    fun choosingASymbolOfAMarketReturnsItAndKeepsItForTrading() {
        val market = ExchangeServer.state.markets.values.first().quote
        // Rows are expected in the same order as DataManager returns the market's pairs.
        val symbols = DataManager.getCoinMapByMarket(market)
        val (activity, list) = show(market, symbols[0].symbol)
        assertEquals(symbols.size, list.childCount)
        // The coin cell shows only the part of the name before "/".
        assertEquals(symbols[0].name.split("/")[0], list.getChildAt(0).findViewById<TextView>(R.id.tv_coin).text.toString())

        // Clicking the last row finishes the host with RESULT_OK.
        list.getChildAt(symbols.size - 1).performClick()
        val result = shadowOf(activity)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The result intent carries the chosen CoinMapBean as a Serializable extra under "symbol".
        assertEquals(symbols.last().symbol, (result.resultIntent.getSerializableExtra("symbol") as CoinMapBean).symbol)
        assertEquals(symbols.last().symbol, SymbolManager.getInstance().getTradeSymbol())
    }

    @Test
    fun theFavouritesZoneListsTheFavourites() {
        // Likes are cleared first so the single added pair is the only favourite.
        LikesManager.clearItems()
        val liked = DataManager.getCoinMaps().last()
        LikesManager.addItem(liked.symbol)
        // An empty coin argument means no pair is preselected.
        val (_, list) = show(customZone(), "")
        assertEquals(1, list.childCount)
        // The market cell shows "/" followed by the part of the name after "/".
        assertEquals("/" + liked.name.split("/")[1], list.getChildAt(0).findViewById<TextView>(R.id.tv_market).text.toString())

        LikesManager.clearItems()
        val (_, empty) = show(customZone(), "")
        // An empty list lays out no rows, so the adapter's data is checked instead.
        assertEquals(0, (empty.adapter as BaseQuickAdapter<*, *>).data.size)
    }

    /**
     * The favourites zone is selected by this resource string, so the check follows the app's
     * current label.
     */
    private fun customZone(): String = RuntimeEnvironment.getApplication().getString(R.string.market_text_customZone)
}
