package com.dravaren.basesdk;

import android.content.Context;

import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.device.DeviceInfo;
import com.dravaren.basesdk.login.state.LoginState;
import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.recognize.RecognizerImpl;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.base.IBaseService;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.entity.AuthEntity;
import com.dravaren.basesdk.service.basecloud.impl.BaseCloudService;
import com.dravaren.basesdk.service.basecloud.impl.repository.BaseCloudRepository;
import com.dravaren.basesdk.service.loc.IAlgLocNativeService;
import com.dravaren.basesdk.service.loc.impl.AlgLocNativeService;
import com.dravaren.basesdk.service.paycloud.IPayCloudService;
import com.dravaren.basesdk.service.paycloud.impl.PayCloudService;
import com.dravaren.basesdk.service.statedetect.IAlgStateDetectService;
import com.dravaren.basesdk.service.statedetect.impl.AlgStateDetectService;

/**
 * Entry of the base SDK: registers the services, runs the recognizer on camera frames and checks
 * the licence. Results arrive on background threads.
 */
public class VTBaseSDKManager {
    private static final VTBaseSDKManager sInstance = new VTBaseSDKManager();

    private volatile RecognizerImpl mRecognizer;
    private BrsRecognizeCallback mBrsCallback;
    private FingerDetectCallback mFingerCallback;
    /** Filled by a successful authentication. */
    private String mOpenId;
    private String mQrCode;
    private String mReadRecordQRUrl;

    public static VTBaseSDKManager getInstance() {
        return sInstance;
    }

    /**
     * Registers and starts the services, then builds the recognizer with the current DeviceConfig.
     */
    public void attach(Context context) {
        Context appContext = context.getApplicationContext();
        register(IAlgStateDetectService.class, new AlgStateDetectService(), appContext);
        register(IAlgLocNativeService.class, new AlgLocNativeService(), appContext);
        register(IBaseCloudService.class, new BaseCloudService(), appContext);
        register(IPayCloudService.class, new PayCloudService(), appContext);
        RecognizerImpl recognizer = new RecognizerImpl();
        recognizer.bindServices();
        recognizer.initParams();
        recognizer.setBrsCallback(mBrsCallback);
        recognizer.setFingerCallback(mFingerCallback);
        mRecognizer = recognizer;
    }

    private void register(Class<?> cls, IBaseService service, Context context) {
        VTServiceManager.register(cls, service);
        service.start(context);
    }

    public void detach() {
        if (mRecognizer != null) {
            mRecognizer.release();
            mRecognizer = null;
        }
        VTServiceManager.stopAll();
    }

    /**
     * Licence check with the cloud. Success stores the device's identity, logs in and refreshes
     * the recognizer's parameters; a refusal reaches onInitFail with the server's code and msg.
     */
    public void initialize(String appKey, final InitializeCallback callback) {
        new BaseCloudRepository().auth(appKey, getDeviceID()).subscribe(new BaseObserver<AuthEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<AuthEntity> t, long consumeMillis) {
                AuthEntity auth = t.getData();
                mOpenId = auth.getOpenId();
                mQrCode = auth.getQrCode();
                mReadRecordQRUrl = auth.getReadRecordQRUrl();
                DeviceConfig.setSupportFinger(auth.isSupportFinger());
                LoginState.setLoggedIn(true);
                if (mRecognizer != null) {
                    mRecognizer.initParams();
                }
                callback.onInitSuccess();
            }

            @Override
            protected void onFailure(int code, String msg) {
                callback.onInitFail(code, msg);
            }
        });
    }

    /** One NV21 preview frame of DeviceConfig's preview size; ignored before attach. */
    public void processFrame(byte[] nv21) {
        RecognizerImpl recognizer = mRecognizer;
        if (recognizer != null) {
            recognizer.processFrame(nv21);
        }
    }

    /** The next frame is detected as a fresh start (re-recognition). */
    public void resetDetector() {
        if (mRecognizer != null) {
            mRecognizer.resetDetector();
        }
    }

    public void setBrsCallback(BrsRecognizeCallback callback) {
        mBrsCallback = callback;
        if (mRecognizer != null) {
            mRecognizer.setBrsCallback(callback);
        }
    }

    public void setFingerCallback(FingerDetectCallback callback) {
        mFingerCallback = callback;
        if (mRecognizer != null) {
            mRecognizer.setFingerCallback(callback);
        }
    }

    public void getBookInfo(String alias, BookInfoCallback callback) {
        if (mRecognizer == null) {
            callback.onGetBookInfoFail(-1, "not attached");
            return;
        }
        mRecognizer.getBookInfo(alias, callback);
    }

    /** 设置方案库绘本Id */
    public void setupBookId(int bookId) {
        if (mRecognizer != null) {
            mRecognizer.setBookId(bookId);
        }
    }

    /** 设置指定的绘本ID, used by the next upload only */
    public void setupManualBookId(int bookId) {
        if (mRecognizer != null) {
            mRecognizer.setPendingBookId(bookId);
        }
    }

    public void setupFingerPointOffset(int x, int y) {
        if (mRecognizer != null) {
            mRecognizer.setOffset(x, y);
        }
    }

    /** 阅读记录二维码链接; null before a successful authentication */
    public String getReadRecordQRUrl() {
        return mReadRecordQRUrl;
    }

    /** Null until VTBaseSDKManagerExt.initialize has run. */
    public String getDeviceID() {
        return DeviceInfo.getDeviceId();
    }

    /** 厂商openId; null before a successful authentication */
    public String getOpenID() {
        return mOpenId;
    }

    /** 厂商二维码; null before a successful authentication */
    public String getQrCode() {
        return mQrCode;
    }
}
