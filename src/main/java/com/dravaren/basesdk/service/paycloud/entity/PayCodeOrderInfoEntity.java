package com.dravaren.basesdk.service.paycloud.entity;

public class PayCodeOrderInfoEntity {
    private String orderId;
    /** URL to show as the pay QR code. */
    private String codeUrl;

    public String getOrderId() {
        return orderId;
    }

    public String getCodeUrl() {
        return codeUrl;
    }
}
