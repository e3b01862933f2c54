/*
 * Builds one Retrofit client per repository for the pay-cloud endpoints and wraps each generated
 * call in ObjectLoader's observe before returning it. The OkHttp builder gets a 15-second
 * whole-call timeout, PayCloudInterceptor and connection-failure retry. VTUrlManager then receives
 * the builder under the "client" key, all before build, so every request goes through that setup.
 * The base URL comes from UrlGenerator for the same key. cancelPendingCalls reaches into that
 * client's dispatcher to drop requests not yet started.
 */
package com.dravaren.basesdk.service.paycloud.impl.repository;

import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;
import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.impl.api.PayCloudApi;
import com.dravaren.basesdk.service.paycloud.impl.interceptor.PayCloudInterceptor;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * PayCloud Network Access Layer
 *
 */

public class PayCloudRepository extends ObjectLoader {
    private PayCloudApi payCloudApi;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;

    public PayCloudRepository(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new PayCloudInterceptor())
                .retryOnConnectionFailure(true);
        // Has to happen before build(), since a client built earlier would not carry anything the
        // manager adds to the builder.
        VTUrlManager.getInstance().with("client", builder);

        okHttpClient = builder.build();
        // Retrofit rejects a base URL that does not end in '/', and the relative paths in
        // PayCloudApi resolve against it.
        String baseUrl = UrlGenerator.getServiceHost("client");
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Each method of the generated proxy returns an Observable that sends its request only
        // when subscribed.
        payCloudApi = retrofit.create( PayCloudApi.class );
    }

    public Observable<BaseEntityT<PreOrderInfoEntity>> createOrder(long goodsId){
        // The goods count is fixed at 1, so each order is for a single unit.
        return observe( payCloudApi.createOrder(goodsId, 1) );
    }

    public Observable<BaseEntityT<PreOrderInfoEntity>> aliCodePay(String orderId){
        return observe( payCloudApi.aliCodePay(orderId) );
    }

    public Observable<BaseEntityT<ActivationCodeEntity>> getQrCodeInfo(){
       return observe(payCloudApi.getQrCodeInfo());
    }

    public Observable<BaseEntityT<GoodsInfoEntity>> getQrCodeGoodsInfo(){
        return observe(payCloudApi.getQrCodeGoodsInfo());
    }

    public Observable<BaseEntityT<PayCodeOrderInfoEntity>> weChatScanCodePay(String orderId){
        return observe(payCloudApi.weChatScanCodePay(orderId));
    }

    public Observable<BaseEntityT<PreOrderInfoEntity>> aliAppPay(String orderId){
        return observe(payCloudApi.aliAppPay(orderId));
    }

    public Observable<BaseEntityT<LicenseInfoEntity>> getLicenseInfo(){
        // The endpoint method has a different name: getAppLicenseInfo.
        return observe(payCloudApi.getAppLicenseInfo());
    }

    public Observable<BaseEntityT<PayOrderStatusEntity>> getOrderState(String orderId){
        return observe(payCloudApi.getOrderState(orderId));
    }
    public Observable<BaseEntityT<PreOrderInfoEntity>> weChatAppPay(String orderId){
        return observe(payCloudApi.weChatAppPay(orderId));
    }

    public void cancelPendingCalls(){
        if (okHttpClient == null)
            return;
        // queuedCalls holds only calls waiting for a dispatcher slot; running calls are not in it
        // and keep going.
        for(Call call :  okHttpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }
}
