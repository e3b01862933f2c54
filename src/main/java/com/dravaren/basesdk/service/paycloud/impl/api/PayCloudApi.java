package com.dravaren.basesdk.service.paycloud.impl.api;

import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;
import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * PayCloud Api APIs
 *
 */

public interface PayCloudApi {
    // 生成订单
    @POST("payment/createOrder")
    Observable<BaseEntityT<PreOrderInfoEntity>> createOrder(@Query("goodsId")long goodsId, @Query("goodsCount")int goodsCount);
    // 支付宝扫码支付
    @POST("payment/aliCodePay")
    Observable<BaseEntityT<PreOrderInfoEntity>> aliCodePay(@Query("orderId")String orderId);
    // 获取二维码信息
    @GET("app/getQrCodeInfo")
    Observable<BaseEntityT<ActivationCodeEntity>> getQrCodeInfo();
    // 微信扫码支付
    @POST("payment/wxCodePay")
    Observable<BaseEntityT<PayCodeOrderInfoEntity>> weChatScanCodePay(@Query("orderId")String orderId);

    // 支付宝APP支付
    @POST("payment/aliAppPay")
    Observable<BaseEntityT<PreOrderInfoEntity>> aliAppPay(@Query("orderId")String orderId);
    // 微信APP支付
    @POST("payment/wxAppPay")
    Observable<BaseEntityT<PreOrderInfoEntity>> weChatAppPay(@Query("orderId")String orderId);
    // 获取订单支付状态
    @POST("payment/getOrderState")
    Observable<BaseEntityT<PayOrderStatusEntity>> getOrderState(@Query("orderId")String orderId);
    // 获取二维码商品信息
    @POST("app/getQrCodeGoodsInfo")
    Observable<BaseEntityT<GoodsInfoEntity>> getQrCodeGoodsInfo();
    // 获取License信息
    @POST("app/getAppLicenseInfo")
    Observable<BaseEntityT<LicenseInfoEntity>> getAppLicenseInfo();
}
