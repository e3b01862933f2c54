// Stand-in for cn.bingoogolapple.qrcode.core.QRCodeView (BGAQRCode-Android 1.3.x) with its Delegate:
// opens android.hardware.Camera, and while spotting hands each NV21 preview frame to the subclass's decoder;
// success, ambient brightness and camera errors go to the Delegate on the main thread.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /** A frame whose mean luma (0..255) is below this counts as dark. */
    private static final int DARK_THRESHOLD = 60;

    protected Camera mCamera;
    protected ScanBoxView mScanBoxView;
    protected Delegate mDelegate;
    private final SurfaceView mPreview;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSurfaceReady;
    private boolean mSpotting;
    private boolean mIsDark;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private final Runnable mSpotTask = new Runnable() {
        @Override
        public void run() {
            mSpotting = true;
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.init(context, attrs);
        mScanBoxView.setVisibility(GONE);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Decodes the given area of an NV21 frame; returns the text, or null when nothing is found. */
    protected abstract String processData(byte[] data, int width, int height, int left, int top, int boxWidth, int boxHeight);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    /** Opens the back camera (else the first one) and starts its preview; decoding waits for startSpot. */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            int count = Camera.getNumberOfCameras();
            if (count == 0) {
                throw new RuntimeException("no camera");
            }
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            mCamera = Camera.open(id);
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            if (mSurfaceReady) {
                mCamera.setPreviewDisplay(mPreview.getHolder());
            }
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void stopCamera() {
        stopSpot();
        hiddenScanRect();
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(VISIBLE);
    }

    private void hiddenScanRect() {
        mScanBoxView.setVisibility(GONE);
    }

    public void startSpot() {
        mHandler.removeCallbacks(mSpotTask);
        mSpotting = true;
    }

    public void startSpotDelay(int delay) {
        mHandler.removeCallbacks(mSpotTask);
        mHandler.postDelayed(mSpotTask, delay);
    }

    public void stopSpot() {
        mHandler.removeCallbacks(mSpotTask);
        mSpotting = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int w = mPreviewWidth;
        int h = mPreviewHeight;
        if (data == null || w == 0 || data.length < w * h) {
            return;
        }
        long sum = 0;
        int n = 0;
        for (int i = 0; i < w * h; i += 7) {
            sum += data[i] & 0xFF;
            n++;
        }
        final boolean dark = sum / n < DARK_THRESHOLD;
        if (dark != mIsDark) {
            mIsDark = dark;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDelegate != null) {
                        mDelegate.onCameraAmbientBrightnessChanged(dark);
                    }
                }
            });
        }
        if (!mSpotting) {
            return;
        }
        int left = 0, top = 0, boxW = w, boxH = h;
        if (mScanBoxView.isOnlyDecodeScanBoxArea()) {
            boxW = boxH = Math.min(w, h) * 3 / 5;
            left = (w - boxW) / 2;
            top = (h - boxH) / 2;
        }
        final String result = processData(data, w, h, left, top, boxW, boxH);
        if (result != null) {
            // One result per spotting run: the caller starts spotting again when it wants more.
            mSpotting = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDelegate != null) {
                        mDelegate.onScanQRCodeSuccess(result);
                    }
                }
            });
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
