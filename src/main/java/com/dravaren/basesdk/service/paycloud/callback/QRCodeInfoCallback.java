/*
 * Delivers an activation code with its QR code URL, or the failure code and message.
 */
package com.dravaren.basesdk.service.paycloud.callback;

import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;

public interface QRCodeInfoCallback {
    void onGetGoodInfoSuccess(ActivationCodeEntity entity);

    void onGetGoodInfoFail(int code, String msg);
}
