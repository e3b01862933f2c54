package com.dravaren.vtbrsdk.listener;

import com.dravaren.vtbrsdk.model.VTBRBookDataModel;

/**
 * 书籍识别监听器, called on the main thread.
 */
public interface IRecognizeListener {
    void onRecognizeSuccess(VTBRBookDataModel model);

    void onRecognizeFail(int code, String msg);
}
