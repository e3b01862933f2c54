package com.dravaren.vtbrsdk.listener;

import com.dravaren.basesdk.recognize.alg.Point2f;

/**
 * 手指检测监听器, called on the main thread.
 */
public interface IFingerDetectListener {
    /** @param points finger points mapped to page coordinates plus the finger offset */
    void onFingerDetectSuccess(Point2f[] points);

    void onFingerDetectFail(int code, String msg);
}
