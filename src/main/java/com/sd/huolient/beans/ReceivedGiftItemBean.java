/*
 * One received-gift row as strings; ReceivedGiftAdapter shows username, num and create_at in three
 * cells.
 */
package com.sd.huolient.beans;

public class ReceivedGiftItemBean {

    private String username;
    private String num;
    private String create_at;

    public String getUsername() {
        return username;
    }

    public String getNum() {
        return num;
    }

    public String getCreate_at() {
        return create_at;
    }
}
