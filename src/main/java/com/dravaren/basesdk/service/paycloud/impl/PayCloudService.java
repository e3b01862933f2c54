/*
 * Turns the pay-cloud requests into callback-style calls. Each method takes an Observable from the
 * one PayCloudRepository built in the constructor and subscribes a BaseObserver to it. On success
 * that observer hands the response data to the given callback, and on failure it hands over the
 * error code and message; the server time passed to onSuccess is dropped. A null callback is
 * allowed and simply makes the request fire-and-forget. start does nothing, so the service is
 * usable right after construction, and stop cancels the repository's still-queued requests.
 */
package com.dravaren.basesdk.service.paycloud.impl;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.paycloud.IPayCloudService;
import com.dravaren.basesdk.service.paycloud.callback.GoodsInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.LicenseInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.OrderStateCallback;
import com.dravaren.basesdk.service.paycloud.callback.PayCodeOrderInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.PreOrderCallback;
import com.dravaren.basesdk.service.paycloud.callback.QRCodeInfoCallback;
import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;
import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.impl.repository.PayCloudRepository;

public class PayCloudService implements IPayCloudService {

    /**
     * Shared by every request and by stop; never replaced after construction.
     */
    private PayCloudRepository mPayService;

    /**
     * Each service instance builds its own repository, and with it its own HTTP client and
     * Retrofit instance.
     */
    public PayCloudService(){
        mPayService = new PayCloudRepository();
    }
    /**
     * get pre-Order info
     * @param goodsId goods ID
     * @param callback callback of getting total order
     */
    @Override
    public void createOrder(long goodsId, final PreOrderCallback callback ) {
        // Subscribing is what sends the request; the repository fixes the goods count at 1, so
        // each created order covers a single unit.
        mPayService.createOrder(goodsId).subscribe(new BaseObserver<PreOrderInfoEntity>(){
            @Override
            protected void onSuccess(BaseEntityT<PreOrderInfoEntity> basicEntity, long serTime) {
                // Checked in each handler rather than up front, so the request is still made when
                // no one listens for the result.
                if(callback == null)
                    return;

                // getData is forwarded unchecked, so whatever the response body held reaches the
                // callback.
                callback.onPreOrderSuccess(basicEntity.getData());
            }

            @Override
            protected void onFailure(int errorCode, String msg) {
                // The failure path mirrors success: code and message go through as BaseObserver
                // supplied them.
                if(callback == null)
                    return;
                callback.onPreOrderFailure(errorCode, msg);
            }
        });
    }

    @Override
    public void aliScanCodePay(String OrderId, final PreOrderCallback callback) {
        // Calls the repository's aliCodePay; the result shares PreOrderCallback with createOrder,
        // so a callback reused across both cannot tell which request answered.
        mPayService.aliCodePay(OrderId).subscribe(new BaseObserver<PreOrderInfoEntity>(){
            @Override
            protected void onSuccess(BaseEntityT<PreOrderInfoEntity> basicEntity, long serTime) {
                if(callback == null)
                    return;

                callback.onPreOrderSuccess(basicEntity.getData());
            }

            @Override
            protected void onFailure(int errorCode, String msg) {
                if(callback == null)
                    return;
                callback.onPreOrderFailure(errorCode, msg);
            }
        });
    }

    @Override
    public void weChatScanCodePay(String orderId, final PayCodeOrderInfoCallback callback) {
        // Unlike the other scan-pay call, this one yields a PayCodeOrderInfoEntity through its own
        // callback type.
        mPayService.weChatScanCodePay(orderId).subscribe(new BaseObserver<PayCodeOrderInfoEntity>(){
            @Override
            protected void onSuccess(BaseEntityT<PayCodeOrderInfoEntity> basicEntity, long serTime) {
                if(callback == null)
                    return;

                callback.onPayCodeOrderInfoSuccess(basicEntity.getData());
            }

            @Override
            protected void onFailure(int errorCode, String msg) {
                if(callback == null)
                    return;
                callback.onPayCodeOrderInfoFail(errorCode, msg);
            }
        });
    }

    @Override
    public void aliAppPay(String orderId, final PreOrderCallback callback) {
        // Same flow as createOrder, but keyed by order ID and sent to the aliAppPay endpoint.
        mPayService.aliAppPay(orderId).subscribe(new BaseObserver<PreOrderInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<PreOrderInfoEntity> basicEntity, long serTime) {
                if(callback == null)
                    return;

                callback.onPreOrderSuccess(basicEntity.getData());
            }

            @Override
            protected void onFailure(int errorCode, String msg) {
                if(callback == null)
                    return;
                callback.onPreOrderFailure(errorCode, msg);
            }
        });
    }

    @Override
    public void weChatAppPay(String orderId, final PreOrderCallback callback) {
        // Also reports through PreOrderCallback, so its success carries a PreOrderInfoEntity like
        // the other app-pay call.
        mPayService.weChatAppPay(orderId).subscribe(new BaseObserver<PreOrderInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<PreOrderInfoEntity> basicEntity, long serTime) {
                if(callback == null)
                    return;

                callback.onPreOrderSuccess(basicEntity.getData());
            }

            @Override
            protected void onFailure(int errorCode, String msg) {
                if(callback == null)
                    return;
                callback.onPreOrderFailure(errorCode, msg);
            }
        });
    }

    @Override
    public void getOrderState(String orderId, final OrderStateCallback callback) {
        // Each call is a single state query; any polling until payment completes has to be driven
        // by the caller.
        mPayService.getOrderState(orderId).subscribe(new BaseObserver<PayOrderStatusEntity>(){
            @Override
            protected void onSuccess(BaseEntityT<PayOrderStatusEntity> basicEntity, long serTime) {
                if(callback == null)
                    return;
                callback.onGetOrderStateSuccess(basicEntity.getData());
            }

            @Override
            protected void onFailure(int errorCode, String msg) {
                if(callback == null)
                    return;
                callback.onGetOrderStateFail(errorCode, msg);
            }
        });
    }

    @Override
    public void getQrCodeInfo(final QRCodeInfoCallback callback) {
        // The activation-code result arrives through QRCodeInfoCallback's onGetGoodInfoSuccess and
        // onGetGoodInfoFail methods.
        mPayService.getQrCodeInfo().subscribe(new BaseObserver<ActivationCodeEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<ActivationCodeEntity> basicEntity, long serTime) {
                if(callback == null)
                    return;

                callback.onGetGoodInfoSuccess(basicEntity.getData());
            }

            @Override
            protected void onFailure(int errorCode, String msg) {
                if(callback == null)
                    return;

                callback.onGetGoodInfoFail(errorCode, msg);
            }
        });
    }

    @Override
    public void getLicenseInfo(final LicenseInfoCallback callback) {
        // Goes to the repository's getLicenseInfo, which posts to the app license endpoint.
        mPayService.getLicenseInfo().subscribe(new BaseObserver<LicenseInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<LicenseInfoEntity> basicEntity, long serTime) {
                if(callback == null)
                    return;

                callback.onGetLicenseInfoSuccess(basicEntity.getData());
            }

            @Override
            protected void onFailure(int errorCode, String msg) {
                if(callback == null)
                    return;

                callback.onGetLicenseInfoFailure(errorCode, msg);
            }
        });
    }

    @Override
    public void getQRCodeGoodsInfo(final GoodsInfoCallback callback) {
        // Takes no arguments; the request is sent with no query parameters from this side.
        mPayService.getQrCodeGoodsInfo().subscribe(new BaseObserver<GoodsInfoEntity>(){
            @Override
            protected void onSuccess(BaseEntityT<GoodsInfoEntity> basicEntity, long serTime) {
                if(callback == null){
                    return;
                }
                callback.onGetGoodsInfoSuccess(basicEntity.getData());
            }

            @Override
            protected void onFailure(int errorCode, String msg) {
                if(callback == null){
                    return;
                }
                callback.onGetGoodsInfoFail(errorCode, msg);
            }
        });
    }

    @Override
    public void start(@Nullable Context context){

    }

    @Override
    public void stop(){
        // Only calls still waiting in the OkHttp dispatcher are cancelled; requests already
        // running are left to finish.
        mPayService.cancelPendingCalls();
    }

    @Override
    public String getVersion(){
        // Fixed version string, the same as the localization service's.
        return "1.0";
    }
}
