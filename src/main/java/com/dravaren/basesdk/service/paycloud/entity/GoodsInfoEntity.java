/*
 * Goods entry from the pay cloud; goodsId is what createOrder takes, and Gson fills every field.
 */
package com.dravaren.basesdk.service.paycloud.entity;

public class GoodsInfoEntity {
    private long goodsId;
    private String goodsName;
    private int price;

    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getPrice() {
        return price;
    }
}
