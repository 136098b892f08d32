/*
 * Keeps one WebSocket connection to a fixed address and a current message that is sent on every
 * open. Replacing the message sends it at once if connected, or reconnects so onOpen sends it.
 * Binary frames are gunzipped, any text containing ping is answered with ping swapped for pong,
 * and the text goes to the listener. Text frames are ignored.
 */
package com.selvolio.chainup.new_version.utils

import android.util.Log
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.util.GZIPUtils
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import java.net.URI
import java.nio.ByteBuffer

/**
 * @Description: WebSocket 工具类
 */
class WebSocketUtil(msg: String) : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {

    val TAG = WebSocketUtil::class.java.simpleName
    var msg = msg
        set(value) {
            field = value
            if (isOpen) {
                // When closed, reconnect leads to onOpen, which sends the new value.
                send(value)
            } else {
                reconnect()
            }
        }

    //WebSocket连接打开时发送当前消息
    override fun onOpen(handshakedata: ServerHandshake?) {
        try {
            // Only a not-connected failure is caught, and other send errors propagate.
            send(msg)
        } catch (e: WebsocketNotConnectedException) {
            e.printStackTrace()
        }
    }

    //WebSocket关闭时的生命周期，以及错误码和关闭原因
    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        Log.d(TAG, "=====onClose===code:$code,reason:$reason")
    }

    override fun onMessage(message: String?) {}

    //解压服务器返回的数据，回应心跳，并执行回调
    override fun onMessage(bytes: ByteBuffer?) {
        super.onMessage(bytes)
        val result = GZIPUtils.uncompressToString(bytes?.array())
        if (!result.isNullOrBlank()) {
            if (result.contains("ping")) {
                // Every occurrence is replaced, so {"ping":5} is answered with {"pong":5}.
                send(result.replace("ping", "pong"))
            }
        }
        // Ping frames are still passed to the listener after the reply.
        onMessage?.msg(result)
    }

    //WebSocket连接异常
    override fun onError(ex: Exception?) {
        // The stack trace is printed while the log string is built.
        Log.d(TAG, "=====onError===exception:${ex?.run { printStackTrace() }}")
    }

    /**
     * While this is null, decoded messages are dropped after ping handling.
     */
    var onMessage: OnMessage? = null

    interface OnMessage {
        fun msg(data: String)
    }
}
