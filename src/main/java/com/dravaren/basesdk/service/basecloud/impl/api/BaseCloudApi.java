package com.dravaren.basesdk.service.basecloud.impl.api;

import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.AuthEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

import java.util.Map;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * SDK cloud APIs (service tag "cloud").
 */
public interface BaseCloudApi {
    // SDK鉴权
    @POST("sdk/auth")
    Observable<BaseEntityT<AuthEntity>> auth(@Query("appKey") String appKey, @Query("deviceId") String deviceId);

    // 激活码换License
    @POST("sdk/license")
    Observable<BaseEntityT<String>> license(@Query("activeQrcode") String activeQrcode, @Query("deviceId") String deviceId);

    // 绘本页识别/手指检测，body为灰度图
    @POST("brs/recognize")
    Observable<BaseEntityT<RecognizeEntity>> recognize(@QueryMap Map<String, String> params, @Query("predictX") float predictX,
                                                     @Query("predictY") float predictY, @Body RequestBody image);

    // 绘本信息
    @GET("brs/bookInfo")
    Observable<BaseEntityT<BookInfoEntity>> bookInfo(@Query("alias") String alias);
}
