/*
 * Tests the spot market detail screen against the exchange stub, opening it the way a user does: a
 * row of the market list fragment is tapped, then the activity is built from the captured intent.
 * Each test starts the stub and waits for public info to fill the coin store. Figures on screen
 * are compared with the stub's ticker, depth and K-line state, read under its lock, and deals made
 * by a taker account move the close price and the last bar. Further tests cover time scales and
 * indicators, the depth, deals and introduction pages, the landscape chart, favourites and the buy
 * and sell buttons.
 */
package com.selvolio.chainup.new_version.activity

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.DataManager
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.new_version.fragment.CVCTradeFragment
import com.selvolio.chainup.new_version.fragment.MarketTrendFragment
import com.selvolio.chainup.new_version.kline.view.MainKlineViewStatus
import com.selvolio.chainup.new_version.kline.view.vice.ViceViewStatus
import com.selvolio.chainup.new_version.utils.KLineUtil
import com.selvolio.chainup.stub.server.ExchangeServer
import com.selvolio.chainup.stub.server.ExchangeState
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.waitFor
import com.selvolio.chainup.wedegit.WrapContentViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class MarketDetail4ActivityTest {

    private val state get() = ExchangeServer.state

    @Before
    fun loadPublicInfo() {
        ExchangeServer.start()
        // Clearing first makes the loop below wait for this fetch. It waits for at most ten
        // seconds, then 200 ms more so the remaining handling can run.
        DataManager.clearCoinMaps()
        PublicInfoManager.getPublicInfo()
        val deadline = System.currentTimeMillis() + 10_000
        while (DataManager.getCoinMaps().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(200)
    }

    /** Taps the symbol in the market list and starts the screen the tap asks for. */
    private fun openDetail(symbol: String): MarketDetail4Activity {
        // A plain FragmentActivity hosts the market list, so the activity started by the tap can
        // be read from its shadow.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The list is built for the pair's quote market, the part of its name after the slash:
        // USDT for ETH/USDT.
        val fragment = MarketTrendFragment.newInstance(DataManager.getCoinMapBySymbol(symbol).name.split("/")[1], 1)
        // commitNow attaches the fragment at once, so its view exists on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rv_market_detail)
        list.measure(0, 0)
        // The 2000-pixel height lets the list bind enough rows for the tapped one to have a view
        // holder.
        list.layout(0, 0, 480, 2000)
        val row = fragment.adapter.data.indexOfFirst { it.symbol == symbol }
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(MarketDetail4Activity::class.java.name, intent.component!!.className)
        // the tap posts the pair; the screen is started once it has come, as it would be on a device
        assertTrue(waitFor { MarketDetail4Activity.liveData4CoinMapBean.value?.symbol == symbol })
        // The detail screen is built from the very intent the tap produced.
        return Robolectric.buildActivity(MarketDetail4Activity::class.java, intent).setup().get()
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** A taker buys at the best ask, making a deal at that price; returns the price. */
    private fun dealAtBestAsk(symbol: String, volume: String): BigDecimal {
        // The taker account must already exist in the stub; otherwise the !! fails the test.
        val taker = state.userByAccount("taker@example.com")!!
        return synchronized(state) {
            // The first row of the sell side's depth is taken as the best ask, and its first
            // component is the price.
            val ask = state.depth(symbol, ExchangeState.SELL, 0).first().first
            // Holding the lock while reading the ask and placing the buy keeps other stub changes
            // from moving the ask in between.
            state.placeOrder(taker, symbol, ExchangeState.BUY, ExchangeState.LIMIT, ask, BigDecimal(volume))
            ask
        }
    }

    @Test
    fun theDetailShowsTheSymbolsDayFiguresAndFollowsNewDeals() {
        val detail = openDetail("ethusdt")
        assertEquals("ETH/USDT", text(detail, R.id.tv_coin_map))
        val ticker = synchronized(state) { state.ticker("ethusdt") }
        assertTrue(waitFor { text(detail, R.id.tv_close_price) != "--" })
        // compareTo compares values and ignores scale; close, high and low all come from the same
        // ticker.
        assertEquals(0, BigDecimal(text(detail, R.id.tv_close_price)).compareTo(BigDecimal(ticker["close"] as String)))
        assertEquals(0, BigDecimal(text(detail, R.id.tv_high_price)).compareTo(BigDecimal(ticker["high"] as String)))
        assertEquals(0, BigDecimal(text(detail, R.id.tv_low_price)).compareTo(BigDecimal(ticker["low"] as String)))
        // Volume is shown in the depth format, so it is compared with the same formatter's output.
        assertEquals(BigDecimalUtils.showDepthVolume(ticker["vol"] as String), text(detail, R.id.tv_24h_vol))

        val price = dealAtBestAsk("ethusdt", "0.5")
        // The new deal's price becomes the shown close price.
        assertTrue(waitFor { BigDecimal(text(detail, R.id.tv_close_price)).compareTo(price) == 0 })
    }

    @Test
    fun eachTimeScaleLoadsItsHistoryThenLiveBarsAndTheIndicatorsAreKept() {
        // Index 0 makes the chart start on the 1min scale, whose history is checked below.
        KLineUtil.setCurTime4KLine(0)
        val detail = openDetail("btcusdt")
        assertTrue(waitFor { detail.klineData.size == synchronized(state) { state.klines("btcusdt", "1min").size } })

        val scales = detail.findViewById<RecyclerView>(R.id.rv_kline_scale)
        scales.measure(0, 0)
        scales.layout(0, 0, 480, 400)
        // The seventh scale button picks 1day, as the label check confirms.
        scales.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        assertTrue(waitFor { detail.klineData.size == synchronized(state) { state.klines("btcusdt", "1day").size } })
        assertEquals("1day", text(detail, R.id.tv_scale))

        // the scale's live subscription may reach the feed after a first deal; a second deal follows it
        var price = dealAtBestAsk("btcusdt", "0.01")
        // The second try reads the best ask again before dealing, because the first deal may have
        // used it up.
        assertTrue(waitFor { detail.klineData.last().closePrice == price.toFloat() }
                || run { price = dealAtBestAsk("btcusdt", "0.01"); waitFor { detail.klineData.last().closePrice == price.toFloat() } })

        detail.findViewById<android.view.View>(R.id.rb_boll).performClick()
        detail.findViewById<android.view.View>(R.id.rb_kdj).performClick()
        // The choices are checked through the indexes stored in KLineUtil, not through the views.
        assertEquals(MainKlineViewStatus.BOLL.status, KLineUtil.getMainIndex())
        assertEquals(ViceViewStatus.KDJ.status, KLineUtil.getViceIndex())
    }

    @Test
    fun theDepthAndTheLatestDealsOfTheSymbolShowBelowTheChart() {
        val detail = openDetail("ethusdt")
        val bestBid = synchronized(state) { state.depth("ethusdt", ExchangeState.BUY, 0).first().first }
        val buys = detail.findViewById<LinearLayout>(R.id.ll_buy)
        val firstBid = { buys.getChildAt(0).findViewById<TextView>(R.id.tv_price_item_for_depth).text.toString() }
        // The row shows -- until depth arrives.
        assertTrue(waitFor { firstBid() != "--" })
        assertEquals(0, BigDecimal(firstBid()).compareTo(bestBid))

        // Page 1 of the pager holds the latest deals.
        detail.findViewById<WrapContentViewPager>(R.id.vp_depth_dealt).currentItem = 1
        val deals = detail.findViewById<RecyclerView>(R.id.rv_dealt_record)
        // Any deal row will do; the count is not compared with the stub.
        assertTrue(waitFor { (deals.adapter?.itemCount ?: 0) > 0 })
    }

    @Test
    fun theCoinIntroductionTabShowsTheBaseCoin() {
        val detail = openDetail("btcusdt")
        val pager = detail.findViewById<WrapContentViewPager>(R.id.vp_depth_dealt)
        // Three pages, with the coin introduction on page 2.
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 2
        // The view is looked up with safe calls because the introduction page's views may not
        // exist yet.
        assertTrue(waitFor { detail.findViewById<TextView>(R.id.tv_coin_name)?.text?.toString() == "BTC" })
        assertEquals("BTC on this exchange", text(detail, R.id.tv_intro))
    }

    @Test
    fun theLandscapeChartOpensOnTheSymbolAndClosesBackToTheDetail() {
        val detail = openDetail("ethusdt")
        detail.findViewById<TextView>(R.id.tv_landscape).performClick()
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(HorizonMarketDetailActivity::class.java.name, intent.component!!.className)
        val landscape = Robolectric.buildActivity(HorizonMarketDetailActivity::class.java, intent).setup().get()
        val last = synchronized(state) { state.lastPrice("ethusdt") }
        // Empty and -- are skipped while loading; after that, the landscape close price must equal
        // the stub's last price.
        assertTrue(waitFor { text(landscape, R.id.tv_close_price).let { it.isNotEmpty() && it != "--" && BigDecimal(it).compareTo(last) == 0 } })
        assertEquals("ETH/USDT", text(landscape, R.id.tv_coin_map))
        assertTrue(waitFor { landscape.klineData.isNotEmpty() })

        landscape.findViewById<android.view.View>(R.id.iv_close).performClick()
        // Closing finishes the landscape screen and leaves the detail screen running.
        assertTrue(landscape.isFinishing)
        assertFalse(detail.isFinishing)
    }

    @Test
    fun buyingSellingAndFavouritingGoFromTheDetail() {
        // Clears the favourites so the first tap adds the pair rather than removing it.
        LikesManager.clearItems()
        val detail = openDetail("ethusdt")
        val collect = detail.findViewById<android.view.View>(R.id.ib_collect)
        collect.performClick()
        assertTrue(LikesManager.isExisted("ethusdt"))
        collect.performClick()
        assertFalse(LikesManager.isExisted("ethusdt"))

        detail.findViewById<android.view.View>(R.id.btn_sell).performClick()
        // Sell hands the trade tab position, the transaction type and the pair to LiveData values
        // and finishes the screen. Idling the main looper lets the posted work run.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(detail.isFinishing)
        // Sell sets position 2 and type 1, while buy below sets type 0.
        assertEquals(2, NewMainActivity.liveData4Position.value)
        assertEquals(1, CVCTradeFragment.liveData4TransType.value)
        assertEquals("ethusdt", CVCTradeFragment.liveData4CoinMapBean.value!!.symbol)

        openDetail("btcusdt").findViewById<android.view.View>(R.id.btn_buy).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, CVCTradeFragment.liveData4TransType.value)
        assertEquals("btcusdt", CVCTradeFragment.liveData4CoinMapBean.value!!.symbol)
    }
}
