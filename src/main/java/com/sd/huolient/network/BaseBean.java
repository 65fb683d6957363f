/*
 * Generic response wrapper holding an int code, a msg string and a payload of type T.
 */
package com.sd.huolient.network;

public class BaseBean<T> {

    private int code;
    private T data;
    private String msg;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
