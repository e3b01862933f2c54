/*
 * Delivers the licence and its expiry from the pay cloud, or the failure.
 */
package com.dravaren.basesdk.service.paycloud.callback;

import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;

public interface LicenseInfoCallback {
    void onGetLicenseInfoSuccess(LicenseInfoEntity entity);

    void onGetLicenseInfoFailure(int code, String msg);
}
