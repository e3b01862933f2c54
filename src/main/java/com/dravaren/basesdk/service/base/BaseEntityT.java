package com.dravaren.basesdk.service.base;

/**
 * Envelope of every cloud answer: {"code":int,"msg":String,"data":T}; code 0 is a success.
 */
public class BaseEntityT<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
