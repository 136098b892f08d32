/*
 * Pairs a channel name with a JSON string.
 */
package com.selvolio.chainup.bean.kline

class WsLinkBean {
    var channel = ""
    var json = ""//json的字符
    constructor(channel: String, json: String) {
        this.channel = channel
        this.json = json
    }

}
