/*
 * Acts as a mutable property reference to socketClient on a ContractTradeFragment receiver. It
 * reports the owning class, the property name and its getter's JVM signature.
 */
package com.selvolio.chainup.new_version.fragment

import org.java_websocket.client.WebSocketClient
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ContractTradeFragmentOnFragmentPause1(receiver:Any): MutablePropertyReference0(
            receiver
) {
    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(ContractTradeFragment::class.java)
    override val name: String
        get() = "socketClient"
    override fun getSignature(): String =
        "getSocketClient()Lorg/java_websocket/client/WebSocketClient;"

    override fun get(): Any? = (receiver as ContractTradeFragment).socketClient

    /**
     * A null value or one that is not a WebSocketClient makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as ContractTradeFragment).socketClient = value as WebSocketClient
    }
}
