/*
 * Front end of the reading-machine SDK that hands each call to a base SDK manager, a camera
 * manager, a recognition manager or an audio controller. The constructor obtains or creates these
 * and prepares assets. init then clears the download cache, attaches the base SDK and initializes
 * audio and recognition. initialize runs authentication, with its result returning through this
 * object's callback methods to the caller's listener. Camera and recognition calls follow, and
 * exit clears every listener and releases the parts in reverse, detaching the base SDK last.
 */
package com.dravaren.vtbrsdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.camera.VTCameraCtrl;
import com.dravaren.vtbrsdk.camera.VTCameraMgr;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.listener.IInitializeListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.io.File;

/**
 * 阅读机SDK Manager
 */
public class VTBRSDKManager implements InitializeCallback{
    private static final String TAG = "VTBRSDKManager";

    private VTBaseSDKManager mVTBaseSDKMgr;
    private VTCameraMgr mVTCameraMgr;
    private VTRecognizeMgr mVTRecognizeMgr;
    private IInitializeListener mInitializeListener;
    private VTAudioCtrl mVTAudioCtrl;
    private Context mContext;
    private IAudioStateListener mAudioStateListener;

    public VTBRSDKManager(@NonNull Context context) {
        // Assets are prepared here, as soon as the manager exists, rather than in init.
        mContext = context;
        mVTBaseSDKMgr = VTBaseSDKManager.getInstance();
        mVTCameraMgr = new VTCameraMgr();
        mVTRecognizeMgr = new VTRecognizeMgr(mContext);
        mVTAudioCtrl = VTAudioCtrl.getInstance();

        /** 资源初始化 */
        AssetsUtils.init(mContext);
    }

    /** 资源初始化 */
    public void init() {
        /** 每次sdk初始化时清空缓存 */
        FileUtils.deleteDir(new File(PathUtils.getDownloadDirPath(mContext)));
        /** VTBaseSDK初始化 */
        mVTBaseSDKMgr.attach(mContext);
        // The base SDK is attached before audio and recognition are set up; exit detaches it only
        // after they are released.
        VTBaseSDKManagerExt.getInstance().initialize(mContext);

        /** VTAudioCtrl初始化 */
        mVTAudioCtrl.init(mContext);

        /** 识别流程初始化 */
        mVTRecognizeMgr.init();
    }

    /** 资源释放 */
    public void exit(){
        // Listeners are cleared before the components they are registered with are released.
        setDownloadListener(null);
        setRecognizeListener(null);
        setAudioStateListener(null);
        setFingerDetectListener(null);
        /** VTAudioCtrl资源释放 */
        mVTAudioCtrl.release();

        /** 识别流程释放 */
        mVTRecognizeMgr.exit();
        BehaviorTracker.getInstance().destory();
        mVTBaseSDKMgr.detach();
    }

    /**
     * 鉴权认证
     */
    public void initialize(String appKey, IInitializeListener listener) {
        // Stored before the base SDK call because the result arrives through onInitSuccess or
        // onInitFail on this object, which forward it here; a later call replaces the listener.
        mInitializeListener = listener;
        if (mVTBaseSDKMgr != null) {
            mVTBaseSDKMgr.initialize(appKey, this);
        }
    }

    /**
     * 打开Camera
     */
    public boolean openCamera() {
        if (mVTCameraMgr != null) {
            // Each call builds a new default camera control; the method returns true whether or
            // not a camera was started.
            VTCameraCtrl cameraCtrl = new VTCameraCtrl();
            mVTCameraMgr.startCamera(cameraCtrl, mVTRecognizeMgr);
        }
        return true;
    }

    /**
     * 打开指定Camera
     */
    public boolean openCamera(AbstractVTCameraCtrl cameraCtrl) {
        if (mVTCameraMgr != null) {
            // Same as the default overload but with a caller-supplied camera control; also returns
            // true unconditionally.
            mVTCameraMgr.startCamera(cameraCtrl, mVTRecognizeMgr);
        }
        return true;
    }

    /**
     * 关闭Camera
     */
    public void closeCamera() {
        if (mVTCameraMgr != null) {
            mVTCameraMgr.closeCamera();
        }
    }

    /**
     * 开始识别
     */
    public void startRecognize() {
        LogUtils.d(TAG, "");
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.startRecognize();
        }
    }

    /**
     * 停止识别
     */
    public void stopRecognize() {
        LogUtils.d(TAG, "");
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.stopRecognize();
        }
    }

    /**
     * 重新识别
     */
    public void reRecognize() {
        LogUtils.d(TAG, "recognize again");
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.reRecognize();
        }
    }

    /**
     * 设置默认绘本id
     */
    public void setupBookId(int bookId) {
        // Three book-id setters go to different places: this one to the recognition manager, the
        // next two to the base SDK manager.
        mVTRecognizeMgr.setupBookId(bookId);
    }

    /** 设置方案库绘本Id */
    public void setRecognizeImplBookId(int bookId) {
        mVTBaseSDKMgr.setupBookId(bookId);
    }

    /** 设置指定的绘本ID */
    public void setupManualBookId(int bookId) {
        mVTBaseSDKMgr.setupManualBookId(bookId);
    }

    /**
     * 设置手指抬起停止播放音频延时
     * @param delayMs 延时毫秒数
     */
    public void setFingerBreakAudioDelayMS(long delayMs) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setFingerBreakAudioDelayMS(delayMs);
        }
    }

    public void setupFingerPointOffset(int x, int y) {
        // Forwarded unchanged to the base SDK manager.
        mVTBaseSDKMgr.setupFingerPointOffset(x,y);
    }

    /**
     * 暂停音频
     */
    public void pauseAllAudio() {
        mVTAudioCtrl.pauseAllAudios();
    }

    /**
     * 继续播放音频
     */
    public void resumeAllAudio() {
        mVTAudioCtrl.resumeAllAudios();
    }

    /**
     * 释放页音频
     */
    public void releasePageAudio() {
        mVTAudioCtrl.releasePageAudio();
    }

    /**
     * 停止播放音频
     */
    public void stopAllAudio() {
        mVTAudioCtrl.stopAllAudios();
    }

    /**
     * 设置书籍识别监听器
     */
    public void setRecognizeListener(IRecognizeListener listener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setRecognizeListener(listener);
        }
    }

    /**
     * 设置下载监听器
     */
    public void setDownloadListener(IDownloadListener listener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setDownloadListener(listener);
        }
    }

    /**
     * 设置手指检测监听器
     */
    public void setFingerDetectListener(IFingerDetectListener listener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setFingerDetectListener(listener);
        }
    }

    /**
     * 设置阅读机音频状态监听器
     */
    public void setAudioStateListener(IAudioStateListener listener) {
        // Registering replaces the earlier listener. Passing null unregisters the one last set.
        if (listener != null) {
            // mAudioStateListener holds the listener last registered here so the next call can
            // unregister it; on the first call it is still null.
            mVTAudioCtrl.unRegisterAudioStateListener(mAudioStateListener);
            mVTAudioCtrl.registerAudioStateListener(listener);
        } else {
            mVTAudioCtrl.unRegisterAudioStateListener(mAudioStateListener);
        }
        mAudioStateListener = listener;
    }

    /**
     * 获取阅读记录二维码链接
     *
     * @return 二维码链接
     */
    @Nullable
    public String getReadRecordUrl() {
        // These getters return base SDK values as they are and may return null.
        return mVTBaseSDKMgr.getReadRecordQRUrl();
    }

    /**
     * 获取DeviceId
     * @return deviceId
     */
    @Nullable
    public String getDeviceID() {
        return mVTBaseSDKMgr.getDeviceID();
    }

    /**
     * 获取厂商openId
     * @return openId
     */
    @Nullable
    public String getOpenID() {
        return mVTBaseSDKMgr.getOpenID();
    }

    /**
     * 获取厂商二维码
     * @return QrCode
     */
    @Nullable
    public String getQrCode() {
        return mVTBaseSDKMgr.getQrCode();
    }

    /**
     * If initialize was given no listener, the result is dropped.
     */
    @Override
    public void onInitFail(int errorCode, String msg) {
        if (mInitializeListener != null) {
            mInitializeListener.onInitFail(errorCode, msg);
        }
    }

    @Override
    public void onInitSuccess() {
        if (mInitializeListener != null) {
            mInitializeListener.onInitSuccess();
        }
    }

    /**
     * 下载书籍资源
     */
    public void downloadBookRes(String bookId) {
        // The book id is a String here but an int in checkBookResExists and playPageAudio.
        mVTRecognizeMgr.downloadBookRes(bookId);
    }

    /**
     * 检测书籍资源是否存在
     */
    public boolean checkBookResExists(int bookId) {
        return mVTRecognizeMgr.checkBookResExists(bookId);
    }

    public boolean playPageAudio(int bookId, int pageId, int audioId) {
        // Returns the recognition manager's result unchanged.
        return mVTRecognizeMgr.playPageAudio(bookId, pageId,audioId);
    }

}
