/*
 * Reports SDK initialization: a failure with error code and message, or success.
 */
package com.dravaren.basesdk.api;

public interface InitializeCallback {
    void onInitFail(int errorCode, String msg);

    void onInitSuccess();
}
