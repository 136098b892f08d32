package com.selvolio.chainup.net.api

/**
 * Server addresses. They are read from the system properties `chainup.server` (HTTP base URL) and
 * `chainup.socket` (WebSocket base URL), which default to this machine.
 */
object ApiConstants {

    const val SERVER_PROPERTY = "chainup.server"
    const val SOCKET_PROPERTY = "chainup.socket"

    val BASE_URL: String
        get() = slash(System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8080/"))

    val SOCKET_ADDRESS: String
        get() = slash(System.getProperty(SOCKET_PROPERTY, "ws://127.0.0.1:8081/")) + "kline-api/ws"

    val SOCKET_CONTRACT_ADDRESS: String
        get() = slash(System.getProperty(SOCKET_PROPERTY, "ws://127.0.0.1:8081/")) + "contract/ws"

    private fun slash(url: String) = if (url.endsWith("/")) url else "$url/"
}
