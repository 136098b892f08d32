/*
 * Runs as a started, unbound service that keeps rate data refreshed in the background. Each start
 * request fetches rates through HttpClient immediately and restarts a one-minute interval that
 * repeats the fetch. Each successful response is passed to RateManager and also stored as JSON in
 * the default MMKV store under "rates_json". The one interval subscription lives in mDisposable
 * and is disposed both on restart and in onDestroy.
 */
package com.selvolio.chainup.ui.newi.main1

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.selvolio.chainup.bean.coin.RateBean
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RefreshRateService : Service() {
    private var mDisposable: Disposable? = null

    /**
     * Returning null means clients cannot bind, so the service is driven only through start
     * commands.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        getRateInfo()
        mDisposable?.dispose()
        getRate4EachMin()
        // Every start command fetches once right away and subscribes a new one-minute timer,
        // replacing mDisposable after the earlier timer has been disposed.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the timer here stops any further fetch from being scheduled once the service
        // is destroyed.
        mDisposable?.dispose()
    }

    // Refreshes the rates once a minute
    private fun getRate4EachMin() {
        // The interval waits a full minute before its first tick, which is why onStartCommand also
        // fetches directly.
        Observable.interval(1, TimeUnit.MINUTES).subscribeOn(Schedulers.io()).subscribe(object : Observer<Long> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                mDisposable = d
            }

            override fun onNext(t: Long) {
                getRateInfo()
            }

            override fun onError(e: Throwable) {
            }

        })
    }

    private fun getRateInfo() {
        HttpClient.instance.getRate()
            .subscribeOn(Schedulers.io())
            .subscribe(object : NetObserver<RateBean>() {
                override fun onHandleSuccess(rate: RateBean?) {
                    RateManager.saveData2DB(rate)
                    MMKV.defaultMMKV()?.encode("rates_json", Gson().toJson(rate, RateBean::class.java))
                }

            })

    }
}
