/*
 * Payment state of one order from the pay cloud; Gson fills the fields.
 */
package com.dravaren.basesdk.service.paycloud.entity;

public class PayOrderStatusEntity {
    private String orderId;
    /** 0 unpaid, 1 paid. */
    private int orderState;

    public String getOrderId() {
        return orderId;
    }

    public int getOrderState() {
        return orderState;
    }
}
