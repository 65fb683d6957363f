/*
 * Holds the create_at, money and username strings for one row; money needs parsing before
 * arithmetic.
 */
package com.sd.huolient.beans;

public class InviteListItemBean {

    private String create_at;
    private String money;
    private String username;

    public String getCreate_at() {
        return create_at;
    }

    public String getMoney() {
        return money;
    }

    public String getUsername() {
        return username;
    }
}
