/*
 * Exchange server stand-in (the real exchange server cannot be had): its market sockets, at
 * /kline-api/ws (spot) and /contract/ws (contracts). A client sends
 * {"event": "sub" | "unsub" | "req", "params": {"channel": ..., "cb_id": ...}}; channels are
 * market_<symbol>_ticker, market_<symbol>_depth_step<n>, market_<symbol>_kline_<period> and
 * market_<symbol>_trade_ticker (a depth level is [price, amount], both numbers). A "req" is answered once with {"event_rep": "rep", "channel",
 * "data": [...]}; a "sub" gets {"channel", "ts", "tick": {...}} now and whenever the symbol's
 * orders or deals change, and a depth also every second. Every frame is a gzip'd binary message,
 * computed from ExchangeState.
 * On the contract socket a contract symbol (e.g. btc0929) has its own market: its trades are its
 * underlying spot market's deals and its own orders' deals, its depth its resting orders.
 */
package com.selvolio.chainup.stub.server

import com.google.gson.Gson
import com.google.gson.JsonParser
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream

open class MarketFeed(private val state: ExchangeState, address: InetSocketAddress) : WebSocketServer(address) {

    private val gson = Gson()
    /** The channels each connection subscribed to. */
    private val subs = ConcurrentHashMap<WebSocket, MutableSet<String>>()
    private val channel = Regex("market_([a-z0-9]+)_(ticker|depth_step(\\d+)|kline_(\\w+)|trade_ticker)")

    init {
        isReuseAddr = true
        state.onMarketChange = { symbol -> push(symbol) }
        // each subscribed depth again every second, as a live feed sends it, so that a cleared book fills again
        Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "exchange-ws-depth").apply { isDaemon = true } }
                .scheduleWithFixedDelay({ runCatching { push { _, m -> m.groupValues[3].isNotEmpty() } } }, 1, 1, TimeUnit.SECONDS)
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        subs[conn] = ConcurrentHashMap.newKeySet()
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        subs.remove(conn)
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
    }

    override fun onStart() {
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val json = try {
            JsonParser().parse(message).asJsonObject
        } catch (e: Exception) {
            return
        }
        if (json.has("pong")) return
        val params = json.getAsJsonObject("params") ?: return
        val ch = params.get("channel")?.asString ?: return
        val cbId = params.get("cb_id")?.takeIf { !it.isJsonNull }?.asString ?: ""
        when (json.get("event")?.asString) {
            "sub" -> {
                subs[conn]?.add(ch)
                tick(conn, ch)?.let { send(conn, it) }
            }
            "unsub" -> subs[conn]?.remove(ch)
            "req" -> reply(conn, ch, cbId)?.let { send(conn, it) }
        }
    }

    /** The symbol of the spot market a channel's symbol reads from. */
    private fun spotSymbol(conn: WebSocket, symbol: String): String {
        if (conn.resourceDescriptor?.startsWith("/contract") != true) return symbol
        return state.contracts.firstOrNull { it.symbol.equals(symbol, true) }?.underlying ?: symbol
    }

    /** The contract a channel's symbol names on the contract socket, else null. */
    private fun contract(conn: WebSocket, symbol: String): ExchangeState.Contract? =
            if (conn.resourceDescriptor?.startsWith("/contract") != true) null
            else state.contracts.firstOrNull { it.symbol.equals(symbol, true) }

    private fun reply(conn: WebSocket, ch: String, cbId: String): Map<String, Any?>? {
        val m = channel.matchEntire(ch) ?: return null
        val symbol = spotSymbol(conn, m.groupValues[1])
        val c = contract(conn, m.groupValues[1])
        val data: Any = synchronized(state) {
            when {
                m.groupValues[2] == "trade_ticker" -> if (c != null) contractTrades(c) else trades(symbol)
                m.groupValues[4].isNotEmpty() -> if (c != null) state.contractKlines(c, m.groupValues[4]) else state.klines(symbol, m.groupValues[4])
                else -> return null
            }
        }
        return linkedMapOf("event_rep" to "rep", "channel" to ch, "cb_id" to cbId, "ts" to System.currentTimeMillis(),
                "status" to "ok", "data" to data)
    }

    /** The current tick of a subscribed channel. */
    private fun tick(conn: WebSocket, ch: String): Map<String, Any?>? {
        val m = channel.matchEntire(ch) ?: return null
        val symbol = spotSymbol(conn, m.groupValues[1])
        if (!state.markets.containsKey(symbol)) return null
        val c = contract(conn, m.groupValues[1])
        val tick: Any = synchronized(state) {
            when {
                m.groupValues[2] == "ticker" -> if (c != null) state.contractTicker(c) else state.ticker(symbol)
                m.groupValues[3].isNotEmpty() -> {
                    val step = m.groupValues[3].toInt()
                    // a plain number: a stripped price such as 6400 would go out as 6.4E+3
                    fun levels(side: String) = (if (c != null) state.contractDepth(c, side, step) else state.depth(symbol, side, step))
                            .map { listOf(BigDecimal(it.first.toPlainString()), it.second) }
                    linkedMapOf("asks" to levels(ExchangeState.SELL), "buys" to levels(ExchangeState.BUY))
                }
                m.groupValues[4].isNotEmpty() -> (if (c != null) state.contractKlines(c, m.groupValues[4]) else state.klines(symbol, m.groupValues[4])).lastOrNull() ?: return null
                c != null -> {
                    val trades = contractTrades(c)
                    val last = trades.firstOrNull() ?: return null
                    linkedMapOf("id" to last["id"], "ts" to last["ts"], "data" to trades.take(1))
                }
                else -> {
                    val last = state.deals.lastOrNull { it.symbol == symbol } ?: return null
                    linkedMapOf("id" to last.id, "ts" to last.ts, "data" to trades(symbol).take(1))
                }
            }
        }
        return linkedMapOf("channel" to ch, "ts" to System.currentTimeMillis(), "tick" to tick)
    }

    private fun trades(symbol: String) = state.deals.filter { it.symbol == symbol }.takeLast(30).reversed().map {
        linkedMapOf("id" to it.id, "side" to it.side, "price" to it.price.toPlainString(), "vol" to it.volume.toPlainString(),
                "amount" to (it.price * it.volume).toPlainString(), "ts" to it.ts, "ds" to java.text.SimpleDateFormat("HH:mm:ss").format(it.ts))
    }

    private fun contractTrades(c: ExchangeState.Contract) = state.contractTrades(c).takeLast(30).reversed().map {
        linkedMapOf("id" to it.id, "side" to it.side, "price" to it.price.toPlainString(), "vol" to it.volume.toPlainString(),
                "amount" to (it.price * it.volume).toPlainString(), "ts" to it.ts, "ds" to java.text.SimpleDateFormat("HH:mm:ss").format(it.ts))
    }

    /** Pushes every subscribed channel of a symbol (and of the contracts that follow it). */
    private fun push(symbol: String) = push { conn, m -> spotSymbol(conn, m.groupValues[1]) == symbol }

    /** Pushes every subscribed channel that which picks. */
    private fun push(which: (WebSocket, MatchResult) -> Boolean) {
        for ((conn, channels) in subs) {
            for (ch in channels) {
                val m = channel.matchEntire(ch) ?: continue
                if (which(conn, m)) tick(conn, ch)?.let { send(conn, it) }
            }
        }
    }

    private fun send(conn: WebSocket, frame: Map<String, Any?>) {
        if (!conn.isOpen) return
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(gson.toJson(frame).toByteArray(Charsets.UTF_8)) }
        try {
            conn.send(ByteBuffer.wrap(out.toByteArray()))
        } catch (e: Exception) {
        }
    }
}
