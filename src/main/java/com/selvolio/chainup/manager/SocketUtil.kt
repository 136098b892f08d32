/*
 * Lazily creates one MyWebSocketClient for the contract socket address on first access and returns
 * that same instance afterwards.
 */
package com.selvolio.chainup.manager

import com.selvolio.chainup.net.api.ApiConstants

class SocketUtil {
    companion object {
        //传入所需的地址
        private var mInstance: MyWebSocketClient? = null
            get() {
                if (field == null) {
                    field = MyWebSocketClient(ApiConstants.SOCKET_CONTRACT_ADDRESS)
                }
                return field
            }

        fun getInstance(): MyWebSocketClient {
            // The getter fills the field before returning it, so the !! does not throw.
            return mInstance!!
        }
    }
}
