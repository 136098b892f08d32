/*
 * Mutable property reference bound to one ContractMarketDetailActivity, which reads and writes its
 * socketClient through the reflection property interface.
 */
package com.selvolio.chainup.new_version.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer
import org.java_websocket.client.WebSocketClient

internal class SendMsgSocketRef(activity: ContractMarketDetailActivity) : MutablePropertyReference0(activity){
    override fun get(): Any? {
        return (receiver as ContractMarketDetailActivity).socketClient
    }

    override fun set(value: Any?) {
        (receiver as ContractMarketDetailActivity).socketClient = value as WebSocketClient?
    }

    override val name: String
        get() = "socketClient"

    override fun getOwner(): KDeclarationContainer {
       return (ContractMarketDetailActivity::class)
    }

    /**
     * JVM signature of the property getter, identifying the property for reflection.
     */
    override fun getSignature(): String {
        return "getSocketClient()Lorg/java_websocket/client/WebSocketClient;"
    }

}
