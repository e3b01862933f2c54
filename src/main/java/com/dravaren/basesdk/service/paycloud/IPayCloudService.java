/*
 * Payment and licence requests to the pay cloud; every method is asynchronous and answers only
 * through its callback. The orderId carried in the PreOrderInfoEntity from createOrder is the
 * input that the pay methods and getOrderState take.
 */
package com.dravaren.basesdk.service.paycloud;

import com.dravaren.basesdk.service.base.IBaseService;
import com.dravaren.basesdk.service.paycloud.callback.GoodsInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.LicenseInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.OrderStateCallback;
import com.dravaren.basesdk.service.paycloud.callback.PayCodeOrderInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.PreOrderCallback;
import com.dravaren.basesdk.service.paycloud.callback.QRCodeInfoCallback;

/**
 * Pay cloud (service tag "client"): orders, payments, activation codes and licence. Callbacks
 * arrive on io threads.
 */
public interface IPayCloudService extends IBaseService {
    void createOrder(long goodsId, PreOrderCallback callback);

    void aliScanCodePay(String orderId, PreOrderCallback callback);

    /**
     * Unlike the other pay methods, this one answers with a PayCodeOrderInfoEntity that holds a QR
     * code URL.
     */
    void weChatScanCodePay(String orderId, PayCodeOrderInfoCallback callback);

    void aliAppPay(String orderId, PreOrderCallback callback);

    void weChatAppPay(String orderId, PreOrderCallback callback);

    /**
     * Answers with orderState, which the caller can read to see whether the order is paid.
     */
    void getOrderState(String orderId, OrderStateCallback callback);

    void getQrCodeInfo(QRCodeInfoCallback callback);

    void getLicenseInfo(LicenseInfoCallback callback);

    void getQRCodeGoodsInfo(GoodsInfoCallback callback);
}
