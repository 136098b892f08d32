/*
 * Exposes the activity's socketClient as a mutable property reference. get and set read and write
 * the field directly, while name, owner and signature describe it as the socketClient property of
 * MarketDetail4Activity.
 */
package com.selvolio.chainup.new_version.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.java_websocket.client.WebSocketClient

internal class OnDestroySocketClientRef(val activity: MarketDetail4Activity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return activity.socketClient
    }
    override fun set(value: Any?) {
        // The cast throws for null or any value that is not a WebSocketClient.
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
