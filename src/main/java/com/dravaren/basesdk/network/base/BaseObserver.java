/*
 * Adapts an RxJava Observer for responses wrapped in BaseEntityT into two abstract callbacks.
 * onSubscribe records the start time and onNext records the end time, so onSuccess receives the
 * milliseconds between them. A body whose code is 0 goes to onSuccess. A body with any other code
 * goes to onFailure, and so does any stream error after it is turned into a numeric code by
 * exception type.
 */
package com.dravaren.basesdk.network.base;

import android.accounts.NetworkErrorException;
import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.basesdk.service.base.BaseEntityT;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<BaseEntityT<T>> {

    private static final String TAG = BaseObserver.class.getSimpleName();

    private long startAtMillis = 0;
    private long endAtMills = 0;

    /**
     * The checks run in order and the first matching type sets the code; any throwable that
     * matches none gets 120. The message is the throwable's own and can be null.
     */
    private void handleThrowable(Throwable t) {
        int code;
        String msg = t.getMessage();

        if (t instanceof HttpException) {
            code = 126;
        } else if (t instanceof JsonParseException || t instanceof JSONException || t instanceof ParseException) {
            code = 125;
        } else if (t instanceof ConnectException) {
            code = 121;
        } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
            code = 122;
        } else if (t instanceof NetworkErrorException) {
            code = 123;
        } else if (t instanceof UnknownHostException) {
            code = 124;
        } else if (t instanceof SSLHandshakeException) {
            code = 127;
        } else {
            code = 120;
        }
        onFailure(code, msg);
    }

    public long getStartAtMillis() {
        return startAtMillis;
    }

    @Override
    public void onError(Throwable e) {
        handleThrowable(e);
    }

    @Override
    public void onSubscribe(Disposable d) {
        startAtMillis = System.currentTimeMillis();
        LogUtils.d(TAG, "startAtMillis="+startAtMillis);
    }

    @Override
    public void onNext(BaseEntityT<T> t) {
        endAtMills = System.currentTimeMillis();
        LogUtils.d(TAG, "endAtMills="+endAtMills);
        // Only code 0 counts as success; otherwise the server's own code and message are passed on
        // unchanged. Example: a start of 1000 and an end of 1350 give consumeMillis 350.
        if (t.getCode()==0) {
            onSuccess(t, endAtMills-startAtMillis);
        } else {
            onFailure(t.getCode(), t.getMsg());
        }
    }

    @Override
    public void onComplete() {

    }

    protected abstract void onSuccess(BaseEntityT<T> t, long consumeMillis);
    protected abstract void onFailure(int code, String msg);

}
