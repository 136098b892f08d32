/*
 * Opens TestMKActivity for ETH/USDT, passing the name and symbol as intent extras, after public
 * info has been fetched from the exchange stub. It checks that the 30min K-line history and the
 * day ticker reach the screen and match the stub's state, and that the back button finishes the
 * activity.
 */
package com.selvolio.chainup.new_version.activity

import android.content.Intent
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class TestMKActivityTest {

    @Test
    fun theSymbolsKLineHistoryAndDayFiguresArrive() {
        ExchangeServer.start()
        val state = ExchangeServer.state
        PublicInfoManager.getPublicInfo()
        // Waits for up to ten seconds for pairs to be stored. The store is not cleared first, so
        // pairs already there end the wait at once.
        val deadline = System.currentTimeMillis() + 10_000
        while (DataManager.getCoinMaps().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)

        val intent = Intent().putExtra("name", "ETH/USDT").putExtra("symbol", "ethusdt")
        val activity = Robolectric.buildActivity(TestMKActivity::class.java, intent).setup().get()
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        assertEquals("ETH/USDT", text(R.id.tv_title))

        // The screen loads the 30min scale, so the stub's bars for that scale are the expected
        // history.
        val bars = synchronized(state) { state.klines("ethusdt", "30min") }
        assertTrue(waitFor { activity.klineData.isNotEmpty() })
        assertEquals(bars.size, activity.klineData.size)
        // The chart keeps closes as floats, so they are compared as doubles within 0.001.
        assertEquals(bars.last()["close"] as Double, activity.klineData.last().closePrice.toDouble(), 1e-3)
        assertTrue(waitFor { text(R.id.tv_quotes_day).isNotEmpty() })
        val ticker = synchronized(state) { state.ticker("ethusdt") }
        // Compared by value, ignoring scale, against the stub's day ticker.
        assertEquals(0, BigDecimal(text(R.id.tv_quotes_day)).compareTo(BigDecimal(ticker["close"] as String)))
        assertEquals(0, BigDecimal(text(R.id.tv_high_price)).compareTo(BigDecimal(ticker["high"] as String)))

        activity.findViewById<android.view.View>(R.id.ib_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
