/*
 * Checks favourites from both ends. Add buttons in CoinMapActivity store pairs, and a later
 * LikesFragment reads them back from storage. LikesFragment's column headers sort the list by
 * name, price and change. @Before clears the coin maps and likes, then loads public info and waits
 * until coin maps exist. Each call to likes builds a new host and fragment, so the favourites it
 * shows are the ones read back from storage.
 */
package com.selvolio.chainup.ui.fragment

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.widget.ImageButton
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.ui.activity.CoinMapActivity
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LikesFragmentTest {

    @Before
    fun loadPublicInfo() {
        ExchangeServer.start()
        DataManager.clearCoinMaps()
        LikesManager.clearItems()
        PublicInfoManager.getPublicInfo()
        val deadline = System.currentTimeMillis() + 10_000
        while (DataManager.getCoinMaps().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(200)
    }

    /**
     * Without measure and layout the RecyclerView creates no child rows to read.
     */
    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(0, 0)
        list.layout(0, 0, 480, 4000)
        return list
    }

    private fun likes(): Pair<LikesFragment, RecyclerView> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = LikesFragment.newInstance("", 0)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment to fragment.view!!.findViewById(R.id.rv_market_detail)
    }

    /**
     * Each name is coin text followed by market text, matching a pair's full name.
     */
    private fun names(list: RecyclerView) = (0 until laidOut(list).childCount).map {
        val row = list.getChildAt(it)
        row.findViewById<TextView>(R.id.tv_coin_name).text.toString() + row.findViewById<TextView>(R.id.tv_market_name).text
    }

    @Test
    fun favouritesAddedInTheSearchAreListedAndKeptForTheNextStart() {
        val search = Robolectric.buildActivity(CoinMapActivity::class.java).setup().get()
        val rows = laidOut(search.findViewById(R.id.rv_coin_map))
        // Rows 0 and 2 are favourited. The expected names come from getCoinMaps at the same
        // indexes, which assumes the search lists pairs in that order.
        rows.getChildAt(0).findViewById<ImageButton>(R.id.ib_add).performClick()
        rows.getChildAt(2).findViewById<ImageButton>(R.id.ib_add).performClick()
        val liked = DataManager.getCoinMaps().let { listOf(it[0].name, it[2].name) }

        // a later start reads the favourites back from storage
        val (_, list) = likes()
        assertEquals(liked.toSet(), names(list).toSet())

        // Pressing the same add button again removes that favourite, leaving only the third pair.
        rows.getChildAt(0).findViewById<ImageButton>(R.id.ib_add).performClick()
        val (_, again) = likes()
        assertEquals(listOf(liked[1]), names(again))
    }

    @Test
    fun favouritesSortByNamePriceAndChange() {
        // Every pair is favourited, so the sort checks cover the whole list.
        DataManager.getCoinMaps().forEach { LikesManager.addItem(it.symbol) }
        val (fragment, list) = likes()
        // The list is laid out again on each call, so it reads the close prices currently shown.
        val closes = { (0 until laidOut(list).childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_close_price).text.toString() } }
        // the prices come in from the socket
        assertTrue(waitFor { closes().none { it == "--" } })
        val shown = names(list)

        // The first click sorts names ascending and the second descending, both compared as plain
        // strings.
        fragment.view!!.findViewById<TextView>(R.id.tv_name).performClick()
        assertEquals(shown.sorted(), names(list))
        fragment.view!!.findViewById<TextView>(R.id.tv_name).performClick()
        assertEquals(shown.sortedDescending(), names(list))

        fragment.view!!.findViewById<TextView>(R.id.tv_new_price).performClick()
        val up = closes()
        // Prices are compared as numbers, so "9" comes before "10", unlike text order.
        assertEquals(up.sortedBy { it.toBigDecimal() }, up)
        fragment.view!!.findViewById<TextView>(R.id.tv_new_price).performClick()
        val down = closes()
        assertEquals(down.sortedByDescending { it.toBigDecimal() }, down)

        fragment.view!!.findViewById<TextView>(R.id.tv_limit).performClick()
        // The trailing % is trimmed before parsing, for example "-1.25%" gives -1.25. Only the
        // ascending order from the first click is checked.
        val roses = (0 until laidOut(list).childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tv_rose).text.toString().trimEnd('%').toBigDecimal()
        }
        assertEquals(roses.sorted(), roses)
    }
}
