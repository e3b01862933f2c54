/*
 * Activation code from the pay cloud with the URL of its QR code, filled by Gson.
 */
package com.dravaren.basesdk.service.paycloud.entity;

public class ActivationCodeEntity {
    private String activationCode;
    private String qrCodeUrl;

    public String getActivationCode() {
        return activationCode;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }
}
