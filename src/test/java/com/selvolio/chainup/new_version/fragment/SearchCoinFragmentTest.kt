/*
 * Robolectric test for SearchCoinFragment: it loads public info into DataManager, hosts the
 * fragment for one market, and drives it through NewMainActivity.liveData4SearchCoin. An empty
 * query must list every pair in the market by coin name, and a lowercase coin name must narrow the
 * list to that one coin. Clearing the query must bring the full list back.
 */
package com.selvolio.chainup.new_version.fragment

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchCoinFragmentTest {

    @Before
    fun loadPublicInfo() {
        ExchangeServer.start()
        DataManager.clearCoinMaps()
        PublicInfoManager.getPublicInfo()
        val deadline = System.currentTimeMillis() + 10_000
        while (DataManager.getCoinMaps().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(200)
    }

    @Test
    fun theSearchTextNarrowsAMarketsPairsByName() {
        // The market is the part after "/" in a pair name, and each coin is the part before it.
        val market = DataManager.getCoinMaps().first().name.split("/")[1]
        val coins = DataManager.getCoinMapByMarket(market).map { it.name.split("/")[0] }
        // Set before the fragment exists so it starts from an empty query, and set again once it
        // observes, so a change reaches it.
        NewMainActivity.liveData4SearchCoin.value = ""
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = SearchCoinFragment.newInstance(market, 1)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rv_search_coin)
        fun shown(): List<String> {
            list.measure(0, 0)
            list.layout(0, 0, 480, 4000)
            // Rows with no coin-name view are skipped by mapNotNull.
            return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.tv_coin_name)?.text?.toString() }
        }
        NewMainActivity.liveData4SearchCoin.value = ""
        assertTrue(waitFor { shown().toSet() == coins.toSet() })

        // The query is lowercased, so this expects case-insensitive matching; it needs at least
        // two coins and a name that matches no other coin.
        NewMainActivity.liveData4SearchCoin.value = coins[1].toLowerCase()
        assertTrue(waitFor { shown() == listOf(coins[1]) })
        NewMainActivity.liveData4SearchCoin.value = ""
        assertTrue(waitFor { shown().toSet() == coins.toSet() })
    }
}
