/*
 * Checks how NetObserver routes server replies. A success reaches onHandleSuccess with the reply's
 * data. A failure reaches onHandleError with the server's code, and then with its message. Seen
 * records what each callback was handed. Every request is run with blockingSubscribe against the
 * exchange stub, so its result is ready on the next line. The first test goes through registering,
 * logging in and confirming the second step before it fetches the user info.
 */
package com.selvolio.chainup.net.retrofit

import com.google.gson.JsonObject
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.stub.server.ExchangeServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetObserverTest {

    /** What an observer was handed. */
    private class Seen<T> : NetObserver<T>() {
        var data: T? = null
        var succeeded = false
        var code: Int? = null
        var msg: String? = null

        override fun onHandleSuccess(t: T) {
            succeeded = true
            data = t
        }

        /**
         * Records the code, then defers to the base handler. The error test's message assertion
         * depends on that handler passing the message on to the overload below.
         */
        override fun onHandleError(code: Int, msg: String?) {
            this.code = code
            super.onHandleError(code, msg)
        }

        /**
         * Does not call super, so only the message is recorded.
         */
        override fun onHandleError(msg: String?) {
            this.msg = msg
        }
    }

    @Before
    fun startServer() {
        ExchangeServer.start()
    }

    @Test
    fun successBranchGetsTheDataOfTheServersAnswer() {
        val client = HttpClient.instance
        val mobile = "13911110001"
        // The stub keeps the code it issued for the number, and lastCode reads it back for the
        // registration.
        client.sendMobileCode("86", mobile, 1, "").blockingSubscribe(Seen())
        val code = ExchangeServer.state.lastCode(mobile)!!
        val registered = Seen<Any?>()
        client.regMobile("86", mobile, "secret-1", code, "").blockingSubscribe(registered)
        assertTrue(registered.succeeded)

        val login = Seen<JsonObject>()
        client.login(mobile, "secret-1", "", "", "").blockingSubscribe(login)
        assertTrue(login.succeeded)
        // Later calls authenticate with the token taken from the login reply.
        client.token = login.data!!.get("token").asString
        // Login is completed with a second code sent for the token and confirmed through
        // confirmLogin before user info can be fetched.
        client.sendMobileCode(operationType = 2, token = client.token!!).blockingSubscribe(Seen())
        client.confirmLogin(ExchangeServer.state.lastCode(mobile)!!, "2").blockingSubscribe(Seen())

        val info = Seen<UserInfoData>()
        client.getUserInfo().blockingSubscribe(info)
        assertEquals(mobile, info.data!!.mobileNumber)
        // The success path never touched the error handler.
        assertNull(info.code)
    }

    @Test
    fun errorBranchGetsTheServersCodeAndMessageAndNoData() {
        val client = HttpClient.instance
        val login = Seen<JsonObject>()
        client.login("13911110002", "wrong-password", "", "", "").blockingSubscribe(login)
        // A failed call gives no success and no data, only the server's code and message as they
        // were sent.
        assertEquals(false, login.succeeded)
        assertEquals(10007, login.code)
        assertEquals("Wrong account or password", login.msg)

        // An unknown token makes the user info request fail instead of returning data.
        client.token = "no-such-token"
        val info = Seen<UserInfoData>()
        client.getUserInfo().blockingSubscribe(info)
        assertEquals(false, info.succeeded)
        assertEquals(10021, info.code)
        assertEquals("Please log in", info.msg)
    }
}
