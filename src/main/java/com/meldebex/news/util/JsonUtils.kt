/*
 * Turns JSON text into objects. A shared Gson is built once at object initialisation with a
 * QuotesData adapter and is used only by convert2Quote. jsonToList splits an array with org.json
 * and parses each element through jsonToBean.
 */
package com.meldebex.news.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.new_version.bean.QuotesBeanTypeAdapter
import org.json.JSONArray
import org.json.JSONException

object JsonUtils {
    lateinit var gson: Gson

    init {
        val builder = GsonBuilder()
        // This adapter is on the shared gson only.
        builder.registerTypeAdapter(QuotesData::class.java, QuotesBeanTypeAdapter())

        builder.setPrettyPrinting() //格式化json，增加换行
        gson = builder.create()
    }

    /**
     * json数组转为javabean列表
     *
     * @param data
     * @param tClass
     * @param <T>
     * @return
    </T> */
    fun <T> jsonToList(data: String, tClass: Class<T>): List<T> {
        val list = ArrayList<T>()
        if (TextUtils.isEmpty(data)) return list
        try {
            val array = JSONArray(data)
            for (i in 0 until array.length()) {
                list.add(jsonToBean(array.get(i).toString(), tClass))
            }
        } catch (e: JSONException) {
            // Elements parsed before the error stay in the returned list. Gson errors from
            // jsonToBean are not caught here.
            e.printStackTrace()
        }
        return list
    }

    /**
     * json转javabean
     *
     * @param data
     * @param tClass
     * @param <T>
     * @return
    </T> */
    fun <T> jsonToBean(data: String, tClass: Class<T>): T {
        // A fresh default Gson, so the QuotesData adapter is not applied here.
        val gson = Gson()
        return gson.fromJson(data, tClass)
    }

    fun convert2Quote(json: String): QuotesData {
        return gson.fromJson(json, QuotesData::class.java)
    }


}
