/*
 * Delivers the activation code goods entity from the pay cloud, or the failure.
 */
package com.dravaren.basesdk.service.paycloud.callback;

import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;

public interface GoodsInfoCallback {
    void onGetGoodsInfoSuccess(GoodsInfoEntity entity);

    void onGetGoodsInfoFail(int code, String msg);
}
