package com.selvolio.chainup.manager

import com.selvolio.chainup.util.GZIPUtils
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.net.URI
import java.nio.ByteBuffer

/**
 * The contract socket shared through SocketUtil: subscriptions given to setMsg are sent once it is
 * open, the gzip'd frames are handed as text to the one data listener, and pings are answered.
 */
class MyWebSocketClient(url: String) : WebSocketClient(URI(url)) {

    interface ISocketData {
        fun getSocketData(data: String)
    }

    private var socketData: ISocketData? = null
    private val pending = ArrayList<String>()

    init {
        connect()
    }

    fun setISocketData(data: ISocketData) {
        socketData = data
    }

    fun setMsg(msg: String) {
        synchronized(pending) {
            if (isOpen) send(msg) else pending.add(msg)
        }
    }

    override fun onOpen(handshakedata: ServerHandshake?) {
        synchronized(pending) {
            pending.forEach { send(it) }
            pending.clear()
        }
    }

    override fun onMessage(bytes: ByteBuffer?) {
        val text = bytes?.array()?.let { GZIPUtils.uncompressToString(it) }
        if (text.isNullOrBlank()) return
        if (text.contains("ping")) {
            send(text.replace("ping", "pong"))
        } else {
            socketData?.getSocketData(text)
        }
    }

    override fun onMessage(message: String?) {
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
    }

    override fun onError(ex: Exception?) {
    }
}
