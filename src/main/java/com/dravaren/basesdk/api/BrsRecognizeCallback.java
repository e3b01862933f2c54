package com.dravaren.basesdk.api;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

/**
 * Page recognition results. Called on a background thread.
 */
public interface BrsRecognizeCallback {
    void onBrsRecognizeFail(int code, String msg);

    void onBrsRecognizeSuccess(RecognizeEntity.BrsBean brs, long recognitionTotal, long cloudMillis);
}
