/*
 * Lets callers get and set the activity's socketClient through a mutable property reference
 * object. The accessors touch the field directly, and the metadata overrides name it socketClient
 * on MarketDetail4Activity.
 */
package com.selvolio.chainup.new_version.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.java_websocket.client.WebSocketClient

internal class SocketClientRef(val activity: MarketDetail4Activity) : MutablePropertyReference0(activity) {

    override fun get(): Any? {
        return activity.socketClient
    }

    override fun set(value: Any?) {
        // The cast fails with an exception when value is null or not a WebSocketClient.
        activity.socketClient = value as WebSocketClient
    }

    override val name: String
        get() = "socketClient"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MarketDetail4Activity::class.java)
    }

    override fun getSignature(): String {
        return "getSocketClient()Lorg/java_websocket/client/WebSocketClient;"
    }
}
