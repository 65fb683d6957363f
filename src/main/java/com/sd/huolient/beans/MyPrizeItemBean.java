/*
 * Holds one won prize as two strings, its name and its create_at value.
 */
package com.sd.huolient.beans;

public class MyPrizeItemBean {

    private String create_at;
    private String name;

    public String getCreate_at() {
        return create_at;
    }

    public String getName() {
        return name;
    }
}
