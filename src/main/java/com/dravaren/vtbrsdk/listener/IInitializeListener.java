/*
 * Reports authentication: success, or failure with an error code and message.
 */
package com.dravaren.vtbrsdk.listener;

/**
 * 鉴权结果监听器
 */
public interface IInitializeListener {
    void onInitFail(int errorCode, String msg);

    void onInitSuccess();
}
