/*
 * Keeps two persisted maps keyed by symbol, one for favourites and one for history. Each map is
 * Java-serialized, Base64-encoded and stored as a string in the default MMKV under its own key.
 * Every add or remove reads the whole map, changes it and writes the whole map back.
 */
package com.selvolio.chainup.manager

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.tencent.mmkv.MMKV
import com.selvolio.chainup.bean.coin.CoinMapBean
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * 收藏管理 收藏、历史记录
 */
object LikesManager {

    private val TAG = LikesManager::class.java.simpleName
    private const val LIKE = "like"
    private const val HISTORY = "history"

    /**
     * The isLike flag picks the storage key: true writes the favourites, false writes the history.
     */
    private fun saveItems(items: LinkedHashMap<String, CoinMapBean>, isLike: Boolean = true) {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(items)
        val str = byteArrayOutputStream.toByteArray().let {
            Base64.encode(it, Base64.DEFAULT).toString(Charsets.UTF_8)
        }
        MMKV.defaultMMKV().encode(if (isLike) LIKE else HISTORY, str)
    }

    fun getItems(isLike: Boolean = true): LinkedHashMap<String, CoinMapBean> {
        // clearItems writes an empty string, so this check treats a cleared key and a
        // never-written key alike and returns a new empty map.
        val str = MMKV.defaultMMKV().decodeString(if (isLike) LIKE else HISTORY, "")
        if (TextUtils.isEmpty(str)) {
            return linkedMapOf()
        }
        val byteInput = Base64.decode(str, Base64.DEFAULT)
        val objectInputStream = ByteArrayInputStream(byteInput).let {
            ObjectInputStream(it)
        }
        // A LinkedHashMap keeps insertion order, so entries come back in the order they were first
        // added.
        return objectInputStream.readObject() as LinkedHashMap<String, CoinMapBean>
    }

    fun removeItem(symbol: String, isLike: Boolean = true) {
        val items = getItems(isLike)
        Log.d(TAG, "=======likes()0:${items.size}====")
        // Removing a symbol that is absent leaves the map unchanged, but the map is still written
        // back.
        items.remove(symbol)
        Log.d(TAG, "=======likes()01:${items.size}====")
        saveItems(items, isLike)
    }

    fun addItem(symbol: String, isLike: Boolean = true) {
        Log.d(TAG, "===symbol:$symbol,isLike:$isLike========")
        val items = getItems(isLike)
        Log.d(TAG, "=======likes()1:${items.size}====")
        // Putting a symbol that is already present replaces its value but keeps its original
        // position in the order.
        items.put(symbol, DataManager.getCoinMapBySymbol(symbol))
        Log.d(TAG, "=======likes()10:${items.size}====")
        saveItems(items, isLike)
    }

    private fun getItemBySymbol(symbol: String, isLike: Boolean = true): CoinMapBean? {
        return getItems(isLike)[symbol]
    }

    /**
     * Checks only the favourites, because the default isLike is used.
     */
    fun isExisted(symbol: String) = getItemBySymbol(symbol) != null

    fun clearItems(isLike: Boolean = true) {
        MMKV.defaultMMKV().encode(if (isLike) LIKE else HISTORY, "")
    }
}
