package com.dravaren.basesdk.service.paycloud.entity;

public class PreOrderInfoEntity {
    private String orderId;
    /** What the payment app needs to pay the order. */
    private String payInfo;

    public String getOrderId() {
        return orderId;
    }

    public String getPayInfo() {
        return payInfo;
    }
}
