/*
 * Delivers an order's payment state from the pay cloud, or the failure.
 */
package com.dravaren.basesdk.service.paycloud.callback;

import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;

public interface OrderStateCallback {
    void onGetOrderStateSuccess(PayOrderStatusEntity entity);

    void onGetOrderStateFail(int code, String msg);
}
