/*
 * Exposes a ContractTradeFragment's socketClient as a mutable property reference with no
 * arguments. Owner, name and getter signature describe the property, while get and set read and
 * write it on the receiver. The receiver must be a ContractTradeFragment or the cast throws.
 */
package com.selvolio.chainup.new_version.fragment

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.java_websocket.client.WebSocketClient

internal class ContractTradeFragmentSendMsg1(receiver:Any): MutablePropertyReference0(
            receiver

) {
    override fun get(): Any? = (receiver as ContractTradeFragment).socketClient
    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(ContractTradeFragment::class.java)
    override val name: String
        get() = "socketClient"
    override fun getSignature(): String =
        "getSocketClient()Lorg/java_websocket/client/WebSocketClient;"

    /**
     * The value must be a WebSocketClient, or the cast throws.
     */
    override fun set(value: Any?) {
        (receiver as ContractTradeFragment).socketClient =
            value as WebSocketClient

    }

}
