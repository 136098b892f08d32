/*
 * Checks that QuotesSettingActivity lists each quote market with a Shown or Hidden status, which
 * depends on whether coin maps are stored for it. @Before loads public info and waits until coin
 * maps exist. The test then clears them and resumes the screen to see every status change.
 */
package com.selvolio.chainup.ui.activity

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.stub.server.ExchangeServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuotesSettingActivityTest {

    @Before
    fun loadPublicInfo() {
        ExchangeServer.start()
        DataManager.clearCoinMaps()
        PublicInfoManager.getPublicInfo()
        val deadline = System.currentTimeMillis() + 10_000
        while (DataManager.getCoinMaps().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(200)
    }

    private fun rows(list: RecyclerView): List<Pair<String, String>> {
        list.measure(0, 0)
        // A fixed measure and layout make the RecyclerView create its rows before they are read.
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            row.findViewById<TextView>(R.id.tv_name).text.toString() to row.findViewById<TextView>(R.id.tv_status).text.toString()
        }
    }

    @Test
    fun eachMarketShowsWhetherItsSymbolsAreShown() {
        val controller = Robolectric.buildActivity(QuotesSettingActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.recycler_view)
        // The expected rows are the distinct quote currencies, uppercased to match the displayed
        // names.
        val markets = ExchangeServer.state.markets.values.map { it.quote }.distinct().map { it.toUpperCase() }
        assertEquals(markets.map { it to "Shown" }.toSet(), rows(list).toSet())

        // a market with no stored symbols left is shown as hidden when the screen comes back
        DataManager.clearCoinMaps()
        // Pausing and resuming makes the screen re-read its data. Idling the main looper runs the
        // queued updates before the rows are read.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(markets.map { it to "Hidden" }.toSet(), rows(list).toSet())
    }
}
