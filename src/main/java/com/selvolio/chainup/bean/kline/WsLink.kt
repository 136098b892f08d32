/*
 * Gson-mapped WebSocket request with an event and a params object of cb_id and channel.
 */
package com.selvolio.chainup.bean.kline

import com.google.gson.annotations.SerializedName

/**
 *{
"event": ...,
"params"{
"channel": ...,
"cb_id": ...,  # 用于标识自定义id
}
}

 */
class WsLink(
    @SerializedName("event")
    var event: String = "",
    @SerializedName("params")
    var params: Params?
) {

    /**
     * Fills params with fixed cbId and channel values, then sets event after delegation.
     */
    constructor(event: String) : this("", Params("自定义", "hhh")) {
        this.event = event
    }

    constructor() : this("")

    class Params(
        @SerializedName("cb_id")
        var cbId: String,

        @SerializedName("channel")
        var channel: String
    )

}
