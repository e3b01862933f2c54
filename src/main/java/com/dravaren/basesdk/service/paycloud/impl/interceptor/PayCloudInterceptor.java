package com.dravaren.basesdk.service.paycloud.impl.interceptor;

import com.dravaren.basesdk.VTBaseSDKManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the SDK's device id as header "deviceId" to each pay request, so the pay cloud knows the
 * device. Without an id (VTBaseSDKManagerExt not initialized) the header is left out.
 */
public class PayCloudInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String deviceId = VTBaseSDKManager.getInstance().getDeviceID();
        if (deviceId != null) {
            request = request.newBuilder().header("deviceId", deviceId).build();
        }
        return chain.proceed(request);
    }
}
