/*
 * Process-wide singleton, created lazily through the holder class, that keeps one
 * HostSelectionInterceptor per service tag. with() creates or reuses the tag's interceptor, sets
 * its host tag and adds it to the given OkHttpClient builder, so every client built for the same
 * tag shares that interceptor.
 */
package com.dravaren.basesdk.network.urlswitch;

import android.util.ArrayMap;

import okhttp3.OkHttpClient;

public class VTUrlManager {
    private static final String TAG = "VTUrlManager";
    private ArrayMap<String, HostSelectionInterceptor> mHostInterceptorMap = new ArrayMap<>();

    public static VTUrlManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Creates the interceptor on the first lookup of a tag, so later calls for that tag return the
     * same instance.
     */
    private HostSelectionInterceptor getInterceptorByServiceTag(String tag) {
        HostSelectionInterceptor interceptor = mHostInterceptorMap.get(tag);
        if (interceptor == null) {
            interceptor = new HostSelectionInterceptor();
            mHostInterceptorMap.put(tag, interceptor);
        }
        return interceptor;
    }

    public void switchServiceUrl(String tag) {
        HostSelectionInterceptor interceptor = getInterceptorByServiceTag(tag);
        interceptor.setHost(tag);
    }

    private VTUrlManager() {
    }

    public OkHttpClient.Builder with(String tag, OkHttpClient.Builder builder) {
        switchServiceUrl(tag);
        return builder.addInterceptor(getInterceptorByServiceTag(tag));
    }

    public static class SingletonHolder {
        private static final VTUrlManager sInstance = new VTUrlManager();
    }
}
