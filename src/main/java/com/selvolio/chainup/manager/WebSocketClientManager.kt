/*
 * A singleton that opens one WebSocket to the contract socket address when the object is first
 * used, and on open subscribes to the 24-hour ticker of the current contract. Binary frames are
 * gunzipped to text: heartbeats are answered, and every other message is stored in result and
 * posted to EntrustDealFragment.liveData. subMessage sends one ticker subscription per symbol
 * through a thread pool. Both subscribe methods send only while the socket is open. Text frames,
 * close and error events are ignored.
 */
package com.selvolio.chainup.manager

import android.text.TextUtils
import android.util.Log
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.treaty.fragment.EntrustDealFragment
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.WsLinkUtils
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import java.net.URI
import java.nio.ByteBuffer
import java.util.concurrent.Executors

object WebSocketClientManager {
    val TAG = WebSocketClientManager.javaClass.simpleName
    private lateinit var mSocketClient: WebSocketClient
    var result = ""
    /**
     * Runs on first access to the object, so the connection starts there; connect() returns
     * without waiting for the handshake.
     */
    init {
        initSocket()
    }

    private fun initSocket() {
        Log.d("======","==initSocket===")
        val uri = URI(ApiConstants.SOCKET_CONTRACT_ADDRESS)
        mSocketClient = object : WebSocketClient(uri) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                Log.i(TAG,"onOpen")
                subCurrentContractMsg()
            }
            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                if (bytes == null) {
                    return
                }
                val text = bytes.array()?.let { GZIPUtils.uncompressToString(it) }
                if (text.isNullOrBlank()){
                    return
                }
                // Heartbeat: answer the server's ping with a pong
                if (text.contains("ping")) {
                    // Every occurrence is swapped, so a frame such as {"ping":123} is sent back as
                    // {"pong":123}.
                    val data = text.replace("ping", "pong")
                    Log.d(TAG,"=====lllllllllllll======="+data)
                    mSocketClient.send(data)
                }else{
                    // result keeps only the latest non-heartbeat message. postValue hands it from
                    // the socket thread to LiveData observers on the main thread.
                    result = text
                    EntrustDealFragment.liveData.postValue(result)
                    Log.d(TAG,"===result${text}===")
                }
            }
            override fun onMessage(message: String?) {


            }
            override fun onClose(code: Int, reason: String?, remote: Boolean) {
            }
            override fun onError(ex: Exception?) {


            }
        }
        mSocketClient.connect()
    }

    fun subCurrentContractMsg() {
        val id = ContractPublicInfoManager.currentContractId()
        val contractBean  = ContractPublicInfoManager.getContractByContractId(id)
        val contractCoinPair = contractBean?.symbol
        // With no current contract, or a contract with an empty symbol, nothing is sent.
        if (TextUtils.isEmpty(contractCoinPair)) {
            return
        }
        // A call made before the socket is open is dropped, but onOpen calls this method again
        // once connected.
        if (this::mSocketClient.isInitialized && mSocketClient.isOpen) {
            mSocketClient.send(WsLinkUtils.tickerFor24HLink(contractCoinPair!!))
        }
    }


    public fun subMessage(symbols:ArrayList<CoinMapBean>?){
        if (symbols == null || symbols.isEmpty()) return
        if (this::mSocketClient.isInitialized && mSocketClient.isOpen) {
            // A new pool is created on every call and shut down once the sends are queued, so its
            // worker threads end after the sends finish.
            val fixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
            if (!symbols.isEmpty()) {
                for (bean in symbols) {
                    fixedThreadPool.submit(object: Runnable {
                        override fun run() {
                            Log.d(TAG, "====线程" + Thread.currentThread().name + "=====")
                            val jsonBuilder = StringBuilder()
                            jsonBuilder.append("{\"event\":\"sub\",")
                            // For symbol btcusdt this builds
                            // {"event":"sub","params":{"channel":"market_btcusdt_ticker","cb_id":"自定义"}}.
                            jsonBuilder.append("\"params\":{\"channel\":\"market_").append(bean.symbol).append("_ticker\",\"cb_id\":\"自定义\"}}")
                            val subTicker = jsonBuilder.toString()
                            // The socket can close between the isOpen check and a queued send, so
                            // each task catches the not-connected error on its own.
                            try {
                                mSocketClient.send(subTicker)
                            } catch (e: WebsocketNotConnectedException) {
                                e.printStackTrace()
                            }
                        }
                    })
                }
            }
            // Queued sends still run, but no new tasks are accepted, and this call does not wait
            // for them.
            fixedThreadPool.shutdown()
        }

    }
}
