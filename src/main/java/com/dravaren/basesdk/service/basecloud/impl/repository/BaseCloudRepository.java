/*
 * Builds a Retrofit client for BaseCloudApi and exposes each endpoint as an Observable moved to an
 * io thread by ObjectLoader.observe. Retrofit observables are cold, so no request goes out until a
 * caller subscribes, and each subscription sends a new request.
 */
package com.dravaren.basesdk.service.basecloud.impl.repository;

import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.AuthEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.basecloud.impl.api.BaseCloudApi;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * SDK cloud network access layer. The host is read once, at construction.
 */
public class BaseCloudRepository extends ObjectLoader {
    private BaseCloudApi baseCloudApi;

    public BaseCloudRepository() {
        // The 15 second callTimeout bounds the whole call, including upload of the image body and
        // reading the answer.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(15, TimeUnit.SECONDS);
        // The builder is handed to VTUrlManager under tag "cloud" before build(), since changes
        // made to the builder after build() would not reach the client.
        VTUrlManager.getInstance().with("cloud", builder);
        // Gson converts each JSON answer into BaseEntityT and its data type, and the RxJava2
        // adapter lets BaseCloudApi return Observables.
        baseCloudApi = new Retrofit.Builder()
                .baseUrl(UrlGenerator.getServiceHost("cloud"))
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BaseCloudApi.class);
    }

    public Observable<BaseEntityT<AuthEntity>> auth(String appKey, String deviceId) {
        return observe(baseCloudApi.auth(appKey, deviceId));
    }

    public Observable<BaseEntityT<String>> license(String activeQrcode, String deviceId) {
        return observe(baseCloudApi.license(activeQrcode, deviceId));
    }

    public Observable<BaseEntityT<RecognizeEntity>> recognize(byte[] image, Map<String, String> params, float predictX, float predictY) {
        // The grey frame goes as raw octet-stream bytes, while params, predictX and predictY
        // travel in the query string.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), image);
        return observe(baseCloudApi.recognize(params, predictX, predictY, body));
    }

    public Observable<BaseEntityT<BookInfoEntity>> bookInfo(String alias) {
        return observe(baseCloudApi.bookInfo(alias));
    }
}
