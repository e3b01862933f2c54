/*
 * Drives camera 0. openCamera sets the preview size from DeviceConfig and the format to NV21,
 * forwards each preview buffer to the callback and starts the preview. The surface holder is
 * stored, so it can be set before or after opening. closeCamera releases the camera so it can be
 * opened again later.
 */
package com.dravaren.vtbrsdk.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.IOException;

/**
 * 默认Camera: the first android.hardware.Camera, previewing at DeviceConfig's preview size.
 */
public class VTCameraCtrl extends AbstractVTCameraCtrl {
    private static final String TAG = "VTCameraCtrl";

    private Camera mCamera;
    private SurfaceHolder mHolder;

    @Override
    public void openCamera(final IFrameCallback callback) {
        try {
            // Camera.open throws a RuntimeException when the camera is busy or absent. The catch
            // below then releases whatever was already opened.
            mCamera = Camera.open(0);
            Camera.Parameters params = mCamera.getParameters();
            params.setPreviewSize(DeviceConfig.getPreviewWidth(), DeviceConfig.getPreviewHeight());
            params.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(params);
            mCamera.setPreviewCallback((data, camera) -> callback.onFrame(data));
            if (mHolder != null) {
                mCamera.setPreviewDisplay(mHolder);
            }
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "open camera: " + e);
            closeCamera();
        }
    }

    @Override
    public void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared before the preview stops, so no frame reaches the caller
            // after close.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) {
        // Stored even when no camera is open, so that openCamera can attach it later.
        mHolder = holder;
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                LogUtils.e(TAG, "preview display: " + e);
            }
        }
    }
}
