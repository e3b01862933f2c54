package com.dravaren.basesdk;

import android.content.Context;

import com.dravaren.basesdk.api.QRCodeAuthCallback;
import com.dravaren.basesdk.device.DeviceInfo;
import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.impl.repository.BaseCloudRepository;

/**
 * Device id and licence by activation code. Works without VTBaseSDKManager.attach.
 */
public class VTBaseSDKManagerExt {
    private static final VTBaseSDKManagerExt sInstance = new VTBaseSDKManagerExt();

    public static VTBaseSDKManagerExt getInstance() {
        return sInstance;
    }

    /**
     * Loads the device id of VTBaseConfigure.udidType. Safe to call again; the context is not kept.
     */
    public void initialize(Context context) {
        DeviceInfo.init(context.getApplicationContext());
    }

    /**
     * Asks the cloud for the licence of an activation QR code. A refusal reaches onQRCodeAuthFail
     * with the server's code and msg. Called back on a background thread.
     */
    public void getLicense(String activeQrcode, final QRCodeAuthCallback callback) {
        new BaseCloudRepository().license(activeQrcode, DeviceInfo.getDeviceId()).subscribe(new BaseObserver<String>() {
            @Override
            protected void onSuccess(BaseEntityT<String> t, long consumeMillis) {
                callback.onQRCodeAuthSuccess(t.getData());
            }

            @Override
            protected void onFailure(int code, String msg) {
                callback.onQRCodeAuthFail(code, msg);
            }
        });
    }
}
