/*
 * Exchange server stand-in (the real exchange server cannot be had): starts its HTTP API
 * (HttpApi, on the JDK's HttpServer) and its market sockets (MarketFeed) on free loopback ports,
 * once per JVM, and points the app at them through the settings ApiConstants reads
 * (chainup.server, chainup.socket). Tests and the start command call ExchangeServer.start()
 * before the app starts, and read issued codes and balances from ExchangeServer.state. Each
 * start() reads the setting chainup.open, the parts the public info opens: "otc", "contract",
 * both comma-separated (the default) or none (empty).
 */
package com.selvolio.chainup.stub.server

import com.selvolio.chainup.net.api.ApiConstants
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object ExchangeServer {

    const val OPEN_PROPERTY = "chainup.open"

    /** The server's state; a new one per JVM. */
    val state = ExchangeState()

    private var http: HttpServer? = null
    private var feed: MarketFeed? = null

    /** The HTTP base URL once started, e.g. http://127.0.0.1:41234/ */
    var baseUrl = ""
        private set

    /** The WebSocket base URL once started, e.g. ws://127.0.0.1:41235/ */
    var socketUrl = ""
        private set

    @JvmStatic
    @Synchronized
    fun start(): ExchangeServer {
        val open = System.getProperty(OPEN_PROPERTY, "otc,contract").split(",")
        state.otcOpen = if ("otc" in open) "1" else "0"
        state.contractOpen = if ("contract" in open) "1" else "0"
        if (http != null) return this
        val loopback = InetAddress.getLoopbackAddress()
        val server = HttpServer.create(InetSocketAddress(loopback, 0), 0)
        baseUrl = "http://${loopback.hostAddress}:${server.address.port}/"
        val api = HttpApi(state) { baseUrl }
        server.createContext("/") { exchange -> api.handle(exchange) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "exchange-http").apply { isDaemon = true } }
        server.start()
        http = server

        val wsPort = ServerSocket(0, 0, loopback).use { it.localPort }
        val started = CountDownLatch(1)
        val ws = object : MarketFeed(state, InetSocketAddress(loopback, wsPort)) {
            override fun onStart() {
                started.countDown()
            }
        }
        Thread(ws, "exchange-ws").apply { isDaemon = true }.start()
        started.await(10, TimeUnit.SECONDS)
        feed = ws
        socketUrl = "ws://${loopback.hostAddress}:$wsPort/"

        System.setProperty(ApiConstants.SERVER_PROPERTY, baseUrl)
        System.setProperty(ApiConstants.SOCKET_PROPERTY, socketUrl)
        return this
    }
}
