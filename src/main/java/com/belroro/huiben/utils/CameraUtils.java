/*
 * Holds at most one android.hardware.Camera in a static field and wraps its opening,
 * configuration, preview and release. openCamera must come first and throws if a camera is already
 * held. startPreviewDisplay throws when no camera is open, while the other helpers then do
 * nothing. releaseCamera clears the field so that openCamera can run again.
 */
package com.belroro.huiben.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraUtils {

    private static Camera mCamera = null;

    /**
     * 初始化摄像头
     * @param cameraIndex 前置或后置摄像头
     */
    public static void openCamera(int cameraIndex, int width, int height, Context mContext) {
        if (null != mCamera){
            throw new RuntimeException("camera already initialized!");
        }
        //初始化摄像头，只有一个摄像头时固定使用0号
        if (Camera.getNumberOfCameras() == 1) {
            mCamera = Camera.open(0);
        } else {
            mCamera = Camera.open(cameraIndex);
        }
        if (null == mCamera){
            throw new RuntimeException("Unable to open camera");
        }
        try {
            Camera.Parameters mParameters = mCamera.getParameters();
            mParameters.setRecordingHint(true);
            // Preview and picture share one width and height, for example 1280x720. If the device
            // does not support that size, setParameters throws.
            mParameters.setPreviewSize(width, height);
            mParameters.setPictureSize(width, height);
            mCamera.setParameters(mParameters);
        } catch (RuntimeException e) {
            // An unsupported size leaves no camera held, so a later open can succeed.
            releaseCamera();
            throw e;
        }
        // In portrait the preview is rotated 90 degrees on screen. This changes only the display,
        // not the frame bytes given to preview callbacks.
        if (!ScreenUtil.isLand(mContext)) {
            mCamera.setDisplayOrientation(90);
        }
    }

    /**
     * 捕获帧用作预览
     */
    public static void takePicture(Camera.PreviewCallback callback){
        if (null != mCamera){
            mCamera.setPreviewCallback(callback);
        }
    }

    /**
     * 拍照
     */
    public static void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback) {
        if (null != mCamera) {
            mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
        }
    }


    /**
     * 停止摄像头预览
     */
    public static void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * 开启摄像头预览
     */
    public static void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }


    /**
     * 释放摄像头
     */
    public static void releaseCamera(){
        if (null != mCamera) {
            // Exceptions here are swallowed. If release throws, mCamera stays set, and the next
            // openCamera throws.
            try {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }catch (Exception e) {

            }
        }
    }

    /**
     * 开始预览显示
     * @param holder
     */
    public static void startPreviewDisplay(SurfaceHolder holder) {
        // Must follow openCamera. The holder's surface should already exist, for example from
        // surfaceCreated, or setPreviewDisplay may throw an IOException, which is rethrown
        // unchecked.
        if (mCamera == null) {
            throw new IllegalStateException("Camera must be set when start preview");
        }

        try{
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e){
            e.printStackTrace();
            throw new RuntimeException("Unable to start preview", e);
        }
    }

}
