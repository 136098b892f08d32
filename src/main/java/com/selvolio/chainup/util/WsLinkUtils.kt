/*
 * Builds WebSocket subscribe, unsubscribe and request messages for one market symbol. Each public
 * method forms a channel name from the symbol and its own suffix. The private link helper then
 * serializes the event, symbol and channel with one shared Gson instance and pairs that JSON with
 * the channel.
 */
package com.selvolio.chainup.util

import com.google.gson.Gson
import com.selvolio.chainup.bean.kline.WsLink
import com.selvolio.chainup.bean.kline.WsLinkBean

/**
 * WebSocket 订阅消息：{"event":"sub"|"unsub"|"req","params":{"channel":...,"cb_id":...}}
 * 频道名 market_<symbol>_ticker、market_<symbol>_depth_step<n>、market_<symbol>_kline_<time>、
 * market_<symbol>_trade_ticker
 */
object WsLinkUtils {

    private val gson = Gson()

    /**
     * The channel is carried twice, inside the JSON and as the bean's own field, so callers get it
     * without parsing the message.
     */
    private fun link(event: String, channel: String, symbol: String): WsLinkBean {
        val json = gson.toJson(WsLink(event, WsLink.Params(symbol, channel)))
        return WsLinkBean(channel, json)
    }

    private fun subEvent(isSub: Boolean) = if (isSub) "sub" else "unsub"

    /**
     * 24 小时行情：返回订阅（或取消订阅）消息；isCombine 为 true 时只返回频道名
     */
    fun tickerFor24HLink(symbol: String, isSub: Boolean = true, isCombine: Boolean = false): String {
        val channel = "market_${symbol}_ticker"
        // For "btcusdt" with isCombine true this returns just "market_btcusdt_ticker". Otherwise
        // it returns only the message JSON, not the bean the other builders return.
        return if (isCombine) channel else link(subEvent(isSub), channel, symbol).json
    }

    /**
     * 深度，step 为合并深度的档位
     */
    fun getDepthLink(symbol: String, isSub: Boolean = true, step: String = "0"): WsLinkBean {
        return link(subEvent(isSub), "market_${symbol}_depth_step$step", symbol)
    }

    /**
     * 实时 K 线，time 为周期，如 "1min"、"1day"
     */
    fun getKlineNewLink(symbol: String, time: String, isSub: Boolean = true): WsLinkBean {
        return link(subEvent(isSub), "market_${symbol}_kline_$time", symbol)
    }

    /**
     * K 线历史：一次请求，回复带 "data"
     */
    fun getKLineHistoryLink(symbol: String, time: String): WsLinkBean {
        return link("req", "market_${symbol}_kline_$time", symbol)
    }

    /**
     * 实时成交
     */
    fun getDealNewLink(symbol: String, isSub: Boolean = true): WsLinkBean {
        return link(subEvent(isSub), "market_${symbol}_trade_ticker", symbol)
    }
}
