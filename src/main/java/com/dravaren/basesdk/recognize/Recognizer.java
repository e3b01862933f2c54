/*
 * Contract for a frame recognizer. Services are bound and parameters initialised, then camera
 * frames are fed in, and book recognition and finger detection results come back through the
 * registered callbacks until release.
 */
package com.dravaren.basesdk.recognize;

import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;

public interface Recognizer {

    void setBookId(int bookId);

    void setOffset(int xOffset, int yOffset);

    void setBrsCallback(BrsRecognizeCallback callback);

    void setFingerCallback(FingerDetectCallback callback);

    void processFrame(byte[] imgData);

    void initParams();

    void setPendingBookId(int bookId);

    void resetDetector();

    boolean isFingerEnabled();

    void bindServices();

    int[] getAvailableFDFrameIndexes(float[][] rois, int[] panelIds, float offsetX, float offsetY);

    void getBookInfo(String alias, BookInfoCallback callback);

    void release();
}
