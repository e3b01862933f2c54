package com.dravaren.vtbrsdk.base;

import android.view.SurfaceHolder;

/**
 * A camera source that delivers NV21 preview frames of DeviceConfig's preview size.
 */
public abstract class AbstractVTCameraCtrl {

    public interface IFrameCallback {
        void onFrame(byte[] nv21);
    }

    /** Opens the camera and starts the preview; every frame goes to callback. */
    public abstract void openCamera(IFrameCallback callback);

    public abstract void closeCamera();

    /** The surface the preview is shown on; may be set before or after openCamera. */
    public abstract void setPreviewDisplay(SurfaceHolder holder);
}
