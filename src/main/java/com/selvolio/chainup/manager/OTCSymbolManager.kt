/*
 * Caches the OTC public info from the server as a JSON string in private SharedPreferences and
 * exposes parts of it. Creating the single instance opens the preferences and starts a background
 * fetch on the io scheduler, whose success handler overwrites the stored JSON. Each getter
 * re-reads and re-parses the whole stored JSON with Gson on every call. Until a first response has
 * been saved, the getters return an empty list or the fixed code "CNY".
 */
package com.selvolio.chainup.manager

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson
import com.selvolio.chainup.bean.OTCInitInfoBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.new_version.ChainUpApp
import io.reactivex.schedulers.Schedulers

/**
 *
 * otc init info
 */
class OTCSymbolManager {

    /**
     * Assigned in the constructor before the fetch starts, so it is already set when the success
     * callback writes to it.
     */
    lateinit var sp: SharedPreferences

    private constructor() {
        sp = ChainUpApp.appContext.getSharedPreferences(
            "OTCsymbols",
            Context.MODE_PRIVATE
        )
        getPublicInfo()
    }

    fun getPublicInfo() {
        HttpClient.getInstance().otcPublicInfo()
            .subscribeOn(Schedulers.io())
            .subscribe(object : NetObserver<OTCInitInfoBean>() {
                // The whole response replaces the stored info; a null response keeps the old one.
                override fun onHandleSuccess(t: OTCInitInfoBean?) {
                    if (t == null) return
                    sp.edit()
                        .putString(PUBLIC_OTC_INFO, Gson().toJson(t, OTCInitInfoBean::class.java))
                        .apply()
                }
            })
    }

    fun getPayments(): ArrayList<OTCInitInfoBean.PaymentBean> {
        val info = sp.getString(PUBLIC_OTC_INFO, "")
        return if (TextUtils.isEmpty(info)) {
            ArrayList()
        } else {
            Gson().fromJson(info, OTCInitInfoBean::class.java).payments
        }
    }

    /**
     * Searches the parsed payments in order and returns the first entry whose key matches. Returns
     * null when none matches or nothing is stored.
     */
    fun getPaymentByKey(key: String): OTCInitInfoBean.PaymentBean? {
        getPayments().forEach {
            if (key == it.key) {
                return it
            }
        }
        return null
    }

    fun getpaycoin(): ArrayList<OTCInitInfoBean.Paycoins> {
        val info = sp.getString(PUBLIC_OTC_INFO, "")
        return if (TextUtils.isEmpty(info)) {
            ArrayList()
        } else {
            Gson().fromJson(info, OTCInitInfoBean::class.java).paycoins
        }
    }

    fun getCity(): ArrayList<OTCInitInfoBean.CountryNumberInfo> {
        val info = sp.getString(PUBLIC_OTC_INFO, "")
        return if (TextUtils.isEmpty(info)) {
            ArrayList()
        } else {
            Gson().fromJson(info, OTCInitInfoBean::class.java).countryNumberInfo
        }
    }

    fun getDefaultPaycoin(): String {
        val info = sp.getString(PUBLIC_OTC_INFO, "")
        return if (TextUtils.isEmpty(info)) {
            "CNY"
        } else {
            Gson().fromJson(info, OTCInitInfoBean::class.java).otcDefaultPaycoin
        }
    }

    companion object {

        const val PUBLIC_OTC_INFO = "public_otc_info"//otc公共信息,本地存储

        private var mInstance: OTCSymbolManager? = null

        /**
         * The first call builds the instance, which also starts the network fetch; later calls
         * return the same object.
         */
        fun getInstance(): OTCSymbolManager {
            if (mInstance == null) {
                mInstance = OTCSymbolManager()
            }
            return mInstance!!
        }
    }
}
