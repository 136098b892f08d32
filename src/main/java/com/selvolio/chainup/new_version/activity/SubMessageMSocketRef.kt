/*
 * Mutable property reference bound to one ContractMarketDetailActivity, which exposes the same
 * mSocketClient property as SelectContractMSocketRef for reading and writing.
 */
package com.selvolio.chainup.new_version.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer
import org.java_websocket.client.WebSocketClient

internal class SubMessageMSocketRef(activity: ContractMarketDetailActivity) : MutablePropertyReference0(activity){
    override fun get(): Any? {
        return (receiver as ContractMarketDetailActivity).mSocketClient
    }

    override fun set(value: Any?) {
        (receiver as ContractMarketDetailActivity).mSocketClient = value as WebSocketClient?
    }

    override val name: String
        get() = "mSocketClient"

    override fun getOwner(): KDeclarationContainer {
        return (ContractMarketDetailActivity::class)
    }

    /**
     * JVM signature of the property getter, identifying the property for reflection.
     */
    override fun getSignature(): String {
        return "getMSocketClient()Lorg/java_websocket/client/WebSocketClient;"
    }

}
