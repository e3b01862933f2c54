/*
 * Delivers the orderId and the QR code URL to pay by, or the failure.
 */
package com.dravaren.basesdk.service.paycloud.callback;

import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;

public interface PayCodeOrderInfoCallback {
    void onPayCodeOrderInfoSuccess(PayCodeOrderInfoEntity entity);

    void onPayCodeOrderInfoFail(int code, String msg);
}
