/*
 * Delivers the orderId and payInfo that createOrder and the pay methods return, or the failure.
 */
package com.dravaren.basesdk.service.paycloud.callback;

import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;

public interface PreOrderCallback {
    void onPreOrderSuccess(PreOrderInfoEntity entity);

    void onPreOrderFailure(int code, String msg);
}
