/*
 * Checks the market search flow: the market tab's search button opens CoinMapActivity, typed text
 * narrows the listed pairs, and a row opens that pair's detail. @Before starts ExchangeServer,
 * clears the stored coin maps and requests public info, then polls for up to 10 seconds until coin
 * maps exist. Expected rows are computed from DataManager.getCoinMaps, the same data the screen
 * lists.
 */
package com.selvolio.chainup.ui.activity

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.new_version.activity.MarketDetail4Activity
import com.selvolio.chainup.new_version.fragment.NewVersionMarketFragment
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoinMapActivityTest {

    @Before
    fun loadPublicInfo() {
        ExchangeServer.start()
        DataManager.clearCoinMaps()
        PublicInfoManager.getPublicInfo()
        val deadline = System.currentTimeMillis() + 10_000
        // The loop ends when the maps arrive or after 10 seconds. A timeout is not reported here;
        // the assertions below fail instead.
        while (DataManager.getCoinMaps().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(200)
    }

    @Test
    fun searchingByNameNarrowsThePairsAndARowOpensItsDetail() {
        // the market tab's search button opens the search
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val market = NewVersionMarketFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, market).commitNow()
        market.view!!.findViewById<View>(R.id.iv_search).performClick()
        // The click only records the intent; the search activity is then built from it.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(CoinMapActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(CoinMapActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_coin_map)
        // The list is laid out again on each call, so the rows match the adapter's current data.
        // Coin text followed by market text is compared against a pair's name.
        fun coins(): List<String> {
            list.measure(0, 0)
            list.layout(0, 0, 480, 4000)
            return (0 until list.childCount).map {
                list.getChildAt(it).findViewById<TextView>(R.id.tv_coin).text.toString() +
                    list.getChildAt(it).findViewById<TextView>(R.id.tv_market).text
            }
        }
        // With no search text, every stored pair gets a row.
        assertEquals(DataManager.getCoinMaps().size, coins().size)

        activity.findViewById<EditText>(R.id.et_search).setText("btc")
        // The expected set filters on the lowercase symbol and is compared by name.
        val found = DataManager.getCoinMaps().filter { it.symbol.contains("btc") }
        assertTrue(waitFor { coins().toSet() == found.map { it.name }.toSet() })

        // The first filtered row must start MarketDetail4Activity and post its pair to
        // liveData4CoinMapBean.
        list.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MarketDetail4Activity::class.java.name, started.component!!.className)
        assertTrue(waitFor { MarketDetail4Activity.liveData4CoinMapBean.value?.name == coins()[0] })
    }
}
