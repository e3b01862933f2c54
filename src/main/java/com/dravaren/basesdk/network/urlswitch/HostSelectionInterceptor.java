/*
 * OkHttp interceptor that retries a request on other hosts when it fails with
 * UnknownHostException. Each retry advances the host index shared in UrlGenerator and builds a
 * host URL for this interceptor's tag. It then swaps only the scheme, host and port into the
 * request, keeping its path and query.
 */
package com.dravaren.basesdk.network.urlswitch;

import android.text.TextUtils;

import com.dravaren.basesdk.common.utils.LogUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 负责切换host，保证足够的访问次数
 */
public class HostSelectionInterceptor implements Interceptor {
    private static final String TAG = HostSelectionInterceptor.class.getSimpleName();
    private volatile String tag;
    private int retryCount = 3;

    /**
     * Returns null only for an unresolvable host, which the caller takes as the signal to retry;
     * every other IOException propagates out of intercept.
     */
    private Response doRequest(Chain chain, Request request) throws IOException {
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (UnknownHostException unknownHostException) {
            LogUtils.e(TAG, unknownHostException.getLocalizedMessage());
        }
        return response;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Response response = doRequest(chain, request);
        int tryCount = 0;
        // tryCount runs from 0 up to retryCount. The default of 3 gives up to 4 retries, so 5
        // requests in all counting the first. If every attempt fails, UnknownHostException is thrown.
        while (response == null && tryCount <= retryCount) {
            // The index moves before the URL is built, so with the index at 1 the first retry goes
            // to host 2.
            UrlGenerator.switchHost();
            String nextUrl = UrlGenerator.getServiceHost(tag);
            // If no host URL is produced, the same request is sent again unchanged.
            if (!TextUtils.isEmpty(nextUrl)) {
                HttpUrl newUrl = HttpUrl.parse(nextUrl);
                HttpUrl newUrlComplete = request.url().newBuilder()
                        .scheme(newUrl.scheme())
                        .host(newUrl.host())
                        .port(newUrl.port())
                        .build();
                request = request.newBuilder().url(newUrlComplete)
                        .build();
            }
            tryCount++;

            LogUtils.e(TAG, nextUrl+"\t"+tryCount);
            response = doRequest(chain, request);

        }
        if (response == null) {
            throw new UnknownHostException(request.url().host());
        }
        return response;
    }

    public void setHost(String tag) {
        this.tag = tag;
    }

    /**
     * A value below 0 means the first failure is thrown without any retry.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
