/*
 * Robolectric tests for the gzip helper. A JSON market frame holding a non-ASCII character is
 * compressed and passed as a ByteBuffer to the socket's binary onMessage, and it must reach the
 * OnMessage callback as the identical string. Input that is not gzip, including an empty array,
 * must decompress to null.
 */
package com.selvolio.chainup.util

import com.selvolio.chainup.new_version.utils.WebSocketUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class GZIPUtilsTest {

    @Test
    fun aPackedFrameReachesTheSocketCallbackAsText() {
        val frame = """{"channel":"market_btcusdt_ticker","tick":{"close":"6400.1","vol":"量"}}"""
        val packed = GZIPUtils.compress(frame)
        var received: String? = null
        val socket = WebSocketUtil(WsLinkUtils.tickerFor24HLink("btcusdt"))
        socket.onMessage = object : WebSocketUtil.OnMessage {
            override fun msg(data: String) {
                received = data
            }
        }
        // This is the onMessage overload that takes a ByteBuffer, not the callback property
        // assigned above.
        socket.onMessage(ByteBuffer.wrap(packed))
        assertEquals(frame, received)
    }

    @Test
    fun aFrameThatIsNotGzipGivesNoText() {
        assertNull(GZIPUtils.uncompressToString("plain".toByteArray()))
        assertNull(GZIPUtils.uncompressToString(ByteArray(0)))
    }
}
