package com.selvolio.chainup.net.retrofit;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.selvolio.chainup.new_version.ChainUpApp;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Reads a server answer: result code 0 goes to onHandleSuccess with the data, any other code
 * (or a failed request, code -1) to onHandleError, which by default shows the message.
 */
public abstract class NetObserver<T> implements Observer<HttpResult<T>> {

    /** Code given to onHandleError when the request itself failed (no answer, unreadable answer). */
    public static final int NET_ERROR = -1;

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(HttpResult<T> result) {
        if (result.isSuccess()) {
            onHandleSuccess(result.getData());
        } else {
            onHandleError(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        onHandleError(NET_ERROR, e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onHandleSuccess(T t);

    protected void onHandleError(int code, String msg) {
        onHandleError(msg);
    }

    protected void onHandleError(final String msg) {
        if (TextUtils.isEmpty(msg) || ChainUpApp.appContext == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ChainUpApp.appContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
