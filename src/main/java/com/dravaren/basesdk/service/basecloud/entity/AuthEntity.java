/*
 * Data object filled by Gson from the sdk/auth answer's data field, with no setters; each private
 * field is matched to the JSON key of the same name, and a missing key leaves null or false.
 */
package com.dravaren.basesdk.service.basecloud.entity;

/**
 * Data of a successful SDK authentication.
 */
public class AuthEntity {
    private String openId;
    private String qrCode;
    private String readRecordQRUrl;
    private boolean supportFinger;

    public String getOpenId() {
        return openId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getReadRecordQRUrl() {
        return readRecordQRUrl;
    }

    public boolean isSupportFinger() {
        return supportFinger;
    }
}
