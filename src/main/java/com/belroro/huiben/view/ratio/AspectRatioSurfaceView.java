/*
 * Sizes the surface to the largest 4:3 rectangle that fits the given width and height. When either
 * size is zero it falls back to the default measuring.
 */
package com.belroro.huiben.view.ratio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * SurfaceView kept at the camera preview's 4:3 (640x480) aspect ratio inside its bounds.
 */
public class AspectRatioSurfaceView extends SurfaceView {
    private static final float RATIO = 4f / 3f;

    public AspectRatioSurfaceView(Context context) {
        super(context);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The limiting side sets the size. For 600×1000: 600 < 1333, so the height becomes 450.
        // For 1000×600: 1000 < 800 is false, so the width becomes 800.
        if (width < height * RATIO) {
            height = (int) (width / RATIO);
        } else {
            width = (int) (height * RATIO);
        }
        // The measure spec modes are not consulted; the computed size is set directly.
        setMeasuredDimension(width, height);
    }
}
