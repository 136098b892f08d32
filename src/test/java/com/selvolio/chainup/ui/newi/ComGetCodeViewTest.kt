/*
 * Robolectric tests of the send-code widget against the stub exchange server: a tap asks the
 * server for a code, then the button stays disabled and counts down in seconds, and a blank number
 * sends nothing. The server answers off the main thread, so awaitAnswer alternates short sleeps
 * with draining the main looper until the view or the server state shows the result.
 */
package com.selvolio.chainup.ui.newi

import android.os.Looper
import android.widget.TextView
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.stub.server.ExchangeServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ComGetCodeViewTest {

    @Before
    fun startServer() {
        ExchangeServer.start()
    }

    /**
     * The tests rely on the send button being the widget's child at index 1.
     */
    private fun sendButton(view: ComGetCodeView) = view.getChildAt(1) as TextView

    /** Lets the request finish on its worker thread and its answer reach the main thread. */
    private fun awaitAnswer(done: () -> Boolean) {
        // Polls for at most five seconds and never fails by itself, so after a timeout the
        // assertions that follow report the failure.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun sendingAsksTheServerForACodeThenCountsDownBeforeTheNextSend() {
        val mobile = "13922220001"
        val view = ComGetCodeView(RuntimeEnvironment.getApplication())
        view.setCountry("86")
        view.setOtype(AppConstant.REGISTER_MOBILE)
        view.setNeedAccount(true)
        view.setPhoneNumber(mobile)
        val button = sendButton(view)

        button.performClick()
        // A disabled button whose text ends in s means the countdown has started.
        awaitAnswer { !button.isEnabled && button.text.endsWith("s") }
        val code = ExchangeServer.state.lastCode(mobile)
        assertNotNull(code)
        // The first tick shows the full timeout; with a codeTimeOut of 60 the text would read 60s.
        assertEquals("${AppConstant.codeTimeOut}s", button.text.toString())

        // during the countdown a tap sends nothing
        ExchangeServer.state.codes.remove(mobile)
        button.performClick()
        Thread.sleep(300)
        assertNull(ExchangeServer.state.lastCode(mobile))

        // idleFor moves the looper clock forward, so the text drops by ten; from 60s it would read
        // 50s.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)
        assertEquals("${AppConstant.codeTimeOut - 10}s", button.text.toString())
        // A further full timeout carries the count past zero, so the button is enabled again and
        // 0s is never left on it.
        shadowOf(Looper.getMainLooper()).idleFor(AppConstant.codeTimeOut.toLong(), TimeUnit.SECONDS)
        assertTrue(button.isEnabled)
        assertNotEquals("0s", button.text.toString())

        button.performClick()
        awaitAnswer { ExchangeServer.state.lastCode(mobile) != null }
        assertNotNull(ExchangeServer.state.lastCode(mobile))
    }

    @Test
    fun withoutTheNumberNothingIsSent() {
        val view = ComGetCodeView(RuntimeEnvironment.getApplication())
        view.setOtype(AppConstant.REGISTER_MOBILE)
        view.setNeedAccount(true)
        view.setPhoneNumber("  ")
        sendButton(view).performClick()
        assertTrue(sendButton(view).isEnabled)
        assertFalse(sendButton(view).text.endsWith("s"))
    }
}
