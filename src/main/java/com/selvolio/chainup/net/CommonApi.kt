/*
 * Asks the server to send a verification code, then turns an EditText into a resend countdown.
 * Success switches the chain to a one-second interval, while failure toasts the server message and
 * ends without any ticks. The request runs on the io scheduler and ticks reach the EditText on the
 * main thread. Both the request and the interval are bound to the provider's lifecycle.
 */
package com.selvolio.chainup.net

import android.support.v4.content.ContextCompat
import android.widget.EditText
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.util.UIUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 常用API
 */
class CommonApi {
    companion object {

        private fun sendMobileVerifyCode(provider: LifecycleProvider<Any>, edit: EditText,
                                         country: String, mobile: String, codeMobileType: Int) {
            HttpClient.instance.sendMobileVerifyCode(country, mobile, codeMobileType)
                    .bindToLifecycle(provider)
                    .subscribeOn(Schedulers.io())
                    .flatMap {
                        if (it.isSuccess) {
                            // Emits 0, 1, 2... once a second until it is disposed or the
                            // provider's lifecycle ends.
                            Observable.interval(1, TimeUnit.SECONDS).bindToLifecycle(provider)
                        } else {
                            UIUtils.showToast(it.msg)
                            // Completes at once, so the field keeps its text and stays clickable.
                            // This toast runs before observeOn, on the request's thread.
                            Observable.empty<Long>()
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Long> {
                        var disposable: Disposable? = null
                        override fun onError(e: Throwable) {
                        }

                        override fun onSubscribe(d: Disposable) {
                            disposable = d
                        }

                        override fun onNext(t: Long) {
                            edit.isClickable = false
                            // Shows the seconds left: if codeTimeOut were 60, tick 0 shows 60s and
                            // tick 59 shows 1s.
                            edit.setText(String.format("%s", AppConstant.codeTimeOut - t.toInt()) + "s重新发送")
                            edit.setTextColor(ContextCompat.getColor(edit.context, R.color.colorTextLogin))
                            // Reached one tick after 1s is shown; it restores the field and
                            // disposes the chain so the ticking stops.
                            if (t.toInt() == AppConstant.codeTimeOut) {
                                edit.setText("发送验证码")
                                edit.isClickable = true
                                edit.setTextColor(ContextCompat.getColor(edit.context, R.color.colorAccent))
                                disposable?.dispose()
                            }
                        }

                        override fun onComplete() {
                        }
                    })
        }
    }
}
