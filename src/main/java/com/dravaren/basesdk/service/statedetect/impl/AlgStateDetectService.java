/*
 * Runs per-frame state detection on camera frames and decides whether, and in what form, the frame
 * should be uploaded. initParams must come first: it creates the detector that setDetectTextFlag
 * uses without a null check, and until it exists detectFrame returns an empty UploadInfo.
 * updateBrsState and reInit only stage values for the next detectFrame call, which consumes them
 * and then resets them. Each frame's detector result and the staged states are mapped to an upload
 * target, which is lowered when finger upload is off; image data is attached only when a target
 * remains.
 */
package com.dravaren.basesdk.service.statedetect.impl;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.recognize.alg.VTAlgorithmContext;
import com.dravaren.basesdk.recognize.alg.VTStateDetector;
import com.dravaren.basesdk.service.statedetect.IAlgStateDetectService;
import com.dravaren.basesdk.service.statedetect.UploadInfo;

public class AlgStateDetectService implements IAlgStateDetectService {
    private static final String TAG = "AlgStateDetectService";
    /** 算法参数 */
    private int mPreviewWidth;                      /** 图像宽 */
    private int mPreviewHeight;                     /** 图像高 */

    /**
     * Created only by the first initParams call; later calls update only the preview size, so the
     * first call's down-sample and resize values stay in effect.
     */
    private VTStateDetector mDetector;

    private boolean mFingerSupportFlag = false;   /** 是否需要上传手指 */
    private boolean mReInitFlag = false;          /** 重新初始化标志 */
    private VTAlgorithmContext mAlgorithmContext = new VTAlgorithmContext();
    /**
     * Applies only to the next detectFrame call, which resets it to 1, so updateBrsState must be
     * called again before each frame that needs another value.
     */
    private int mBrsRecognizeState = 1;
    /**
     * Set to 2 for exactly one frame after reInit; 1 otherwise.
     */
    private int mDeviceState = 1;

    static {
        // Loads the native library once, when the class is first loaded, before any detector
        // object can be used.
        System.loadLibrary("K12SDK");
    }

    @Override
    public void initParams(int previewWidth, int previewHeight, int downSampleScaleX, int downSampleScaleY,
                           int resizeWidth, int resizeHeight) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        if (mDetector == null) {
            mDetector = new VTStateDetector(downSampleScaleX, downSampleScaleY, resizeWidth, resizeHeight);
        }
    }

    @Override
    public void setDetectTextFlag(int flag) {
        // Throws NullPointerException if initParams has not run yet.
        mDetector.a(flag);
    }

    @Override
    public void updateBrsState(int brsState) {
        mBrsRecognizeState = brsState;
    }

    @Override
    public void updateFingerSupportFlag(boolean val) {
        mFingerSupportFlag = val;
    }

    @Override
    public void reInit() {
        mReInitFlag = true;
    }

    @Override
    public UploadInfo detectFrame(byte[] yuv) {
        UploadInfo detectInfo = new UploadInfo();
        int ret = 0;
        int uploadDst = 0;

        if (mDetector != null) {
            ret = mDetector.a(yuv, mPreviewWidth, mPreviewHeight);
            detectInfo.dState = ret;
            // Consumes the reInit request so the device state is 2 for this frame only.
            if (mReInitFlag) {
                mDeviceState = 2;
                mReInitFlag = false;
            }

            uploadDst = mAlgorithmContext.a(ret, mDeviceState, mBrsRecognizeState);    // 0不需要上传图片
            // 每次检测后恢复默认状态
            mDeviceState = 1;
            mBrsRecognizeState = 1;

            // 不支持手指时降级上传目标
            switch (uploadDst) {
                // Example: with finger support off, a target of 3 becomes 1, so an image is still
                // uploaded, while a target of 2 becomes 0 and none is.
                case 3:
                    if (!mFingerSupportFlag) {
                        uploadDst = 1;
                    }
                    break;
                case 2:
                    if (!mFingerSupportFlag) {
                        uploadDst = 0;
                    }
                    break;
                default:
                    break;
            }

            detectInfo.uploadDst = uploadDst;

            // With a target of 0, imgData, width and height keep UploadInfo's defaults.
            if (uploadDst != 0) {
                detectInfo.imgData = mDetector.b(yuv, mPreviewWidth, mPreviewHeight);
                detectInfo.width = VTStateDetector.b();
                detectInfo.height = VTStateDetector.a();
            }
        }

        return detectInfo;
    }

    /**
     * Does nothing; no listener is stored.
     */
    @Override
    public void setStateListener() {

    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public void start(@Nullable Context context) {

    }

    @Override
    public void stop() {

    }
}
