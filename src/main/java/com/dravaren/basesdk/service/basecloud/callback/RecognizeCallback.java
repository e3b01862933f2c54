package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

public interface RecognizeCallback {
    void onRecognizeFail(int code, String msg);

    /**
     * @param recognizeMillis    wall-clock time the request was sent
     * @param cloudConsumeMillis time from sending to the answer
     */
    void onRecognizeSuccess(RecognizeEntity data, long recognizeMillis, long cloudConsumeMillis);
}
