package com.dravaren.basesdk.api;

import com.dravaren.basesdk.recognize.alg.Point2f;

/**
 * Finger detection results. Called on a background thread; mappedPoints may be null.
 */
public interface FingerDetectCallback {
    void onFingerDetectFail(int code, String msg);

    void onFingerDetectSuccess(Point2f[] rawPoints, Point2f[] mappedPoints);
}
