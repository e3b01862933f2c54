/*
 * A SurfaceView subclass that, in every constructor, registers itself as its own SurfaceHolder
 * callback and passes surface creation, change and destruction on to one optional
 * SurfaceStateCallback. The holder is handed on only at creation. The format, width and height
 * from surfaceChanged are not passed on, so a listener that needs the new size must read it from
 * the view or the holder.
 */
package com.belroro.huiben.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.belroro.huiben.view.ratio.AspectRatioSurfaceView;

public class VTCameraPreview extends AspectRatioSurfaceView implements SurfaceHolder.Callback {

    private Context mContext;
    private final static String TAG = "VTCameraPreview";

    /**
     * Surface状态回调接口
     */
    public interface SurfaceStateCallback {

        void onSurfaceCreated(SurfaceHolder holder);

        void onSurfaceChanged();

        void onSurfaceDestroyed();
    }

    /**
     * There is a single listener slot, and a new listener replaces the old one. When the slot is
     * null, events are dropped, so the listener must be set before the surface is created if
     * onSurfaceCreated is to be seen.
     */
    private SurfaceStateCallback mSurfaceStateCallback;

    public VTCameraPreview(Context context) {
        super(context);
        this.mContext = context;
        this.getHolder().addCallback(this);
    }

    public VTCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.getHolder().addCallback(this);
    }

    public VTCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mSurfaceStateCallback != null) {
            mSurfaceStateCallback.onSurfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mSurfaceStateCallback != null) {
            mSurfaceStateCallback.onSurfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mSurfaceStateCallback != null) {
            mSurfaceStateCallback.onSurfaceDestroyed();
        }
    }

    /**
     * 设置Surface状态回调
     * @param callback
     */
    public void setSurfaceStateCallback(SurfaceStateCallback callback) {
        this.mSurfaceStateCallback = callback;
    }
}
