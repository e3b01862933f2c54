package com.dravaren.vtbrsdk.camera;

import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;

/**
 * Camera管理: routes the frames of the open camera to the recognition manager.
 */
public class VTCameraMgr {
    private AbstractVTCameraCtrl mCameraCtrl;

    /** A camera that is already open is closed first. */
    public void startCamera(AbstractVTCameraCtrl cameraCtrl, VTRecognizeMgr recognizeMgr) {
        closeCamera();
        mCameraCtrl = cameraCtrl;
        mCameraCtrl.openCamera(recognizeMgr::processFrame);
    }

    public void closeCamera() {
        if (mCameraCtrl != null) {
            mCameraCtrl.closeCamera();
            mCameraCtrl = null;
        }
    }
}
