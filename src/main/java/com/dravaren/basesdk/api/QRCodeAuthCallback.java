/*
 * Receives the licence for an activation code, or the server's code and message.
 */
package com.dravaren.basesdk.api;

public interface QRCodeAuthCallback {
    void onQRCodeAuthSuccess(String license);

    void onQRCodeAuthFail(int code, String errMsg);
}
