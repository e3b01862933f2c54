package com.belroro.huiben.listener;

import com.dravaren.vtbrsdk.model.VTBRBookDataModel;

/**
 * Main screen events for the reading page.
 */
public interface IMainActivityListener {
    void notifyRecognizeResult(VTBRBookDataModel recognizeData);

    /**
     * (3, -2): page audio started; (progress, -3): book resources downloading.
     */
    void notifyUIChange(int index, int type);

    void notifyResetPlayCtrl();
}
