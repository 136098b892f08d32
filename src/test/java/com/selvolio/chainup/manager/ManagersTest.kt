/*
 * Covers three managers against the exchange stub. Public info fetched over the network lands in
 * DataManager and the symbol manager. Login state follows the stored token. Rates fetched from the
 * stub convert amounts into the currency picked by the saved language. The stub is started before
 * every test, and the public info test clears the stored pairs first so that its polling loop
 * waits for this fetch and not for data left over.
 */
package com.selvolio.chainup.manager

import android.app.Application
import android.os.Looper
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.bean.coin.RateBean
import com.selvolio.chainup.stub.server.ExchangeServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ManagersTest {

    @Before
    fun startServer() {
        ExchangeServer.start()
    }

    @Test
    fun publicInfoIsReadIntoTheStore() {
        DataManager.clearCoinMaps()
        PublicInfoManager.getPublicInfo()
        // Polls for up to ten seconds until the first pair is stored, then waits 200 ms more so
        // the rest of the asynchronous handling can run before the assertions.
        val deadline = System.currentTimeMillis() + 10_000
        while (DataManager.getCoinMaps().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(200)
        // Every stub market, and nothing else, must be stored as a symbol.
        assertEquals(ExchangeServer.state.markets.keys, DataManager.getCoinMaps().map { it.symbol }.toSet())
        assertEquals(6, PublicInfoManager.getInstance().getCoinShowPrecision("BTC"))
        assertTrue(PublicInfoManager.isOTCOpen())
        assertEquals(PublicInfoManager.getSortedMarkets(), SymbolManager.getInstance().marketNames)
        assertEquals("btcusdt", PublicInfoManager.getInstance().currentCoinMap.symbol)
    }

    @Test
    fun loginStateIsKeptUntilCleared() {
        val app = RuntimeEnvironment.getApplication()
        val login = LoginManager.getInstance()
        login.setToken("t-1")
        assertTrue(login.isLogined)
        // While a token is set, checkLogin passes and starts no screen.
        assertTrue(LoginManager.checkLogin(app, true))

        login.clearLoginState()
        assertFalse(login.isLogined)
        // Once cleared, checkLogin fails and starts the login screen, which the shadow application
        // records as the next started activity.
        assertFalse(LoginManager.checkLogin(app, true))
        assertEquals("com.selvolio.chainup.ui.newi.revision.LoginActivity",
                shadowOf(app as Application).nextStartedActivity.component!!.className)
    }

    @Test
    fun ratesConvertToTheSelectedCurrency() {
        var rate: RateBean? = null
        // blockingSubscribe runs the request to its end on this thread, so rate is set before it
        // is saved.
        HttpClient.instance.getRate().blockingSubscribe(object : NetObserver<RateBean>() {
            override fun onHandleSuccess(t: RateBean?) {
                rate = t
            }
        })
        RateManager.saveData2DB(rate)
        LanguageUtil.saveLanguage("zh_CN")
        assertEquals("¥", RateManager.getCurrencySign())
        // The stub's rate turns 10 USDT into 69.00 yuan, that is 6.9 per USDT. The default text
        // has an approximate sign and a space, passing true drops them, and the coin name matches
        // in either case.
        assertEquals("≈ ¥69.00", RateManager.getCNYByCoinName("USDT", "10"))
        assertEquals("¥69.00", RateManager.getCNYByCoinName("usdt", "10", true))
        LanguageUtil.saveLanguage("en_US")
        // Switching the saved language to English switches the currency to USD.
        assertEquals("USD", RateManager.getCurrencyLang())
        // Rose values are fractions: 0.0123 shows as +1.23% and -0.005 as -0.50%, always with a
        // sign and two decimals.
        assertEquals("+1.23%", RateManager.getRoseText("0.0123"))
        assertEquals("-0.50%", RateManager.getRoseText("-0.005"))
        assertEquals(-1, RateManager.getRoseTrend("-0.005"))
        // Runs any work still posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
