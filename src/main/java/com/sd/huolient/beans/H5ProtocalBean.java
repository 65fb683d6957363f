/*
 * Holds an int action and a string message; action defaults to 0 when never set.
 */
package com.sd.huolient.beans;

public class H5ProtocalBean {

    private int action;
    private String message;

    public int getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }
}
