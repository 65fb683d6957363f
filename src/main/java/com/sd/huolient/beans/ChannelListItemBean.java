/*
 * Holds the create_at, uid and username strings for one list row, read only through getters.
 */
package com.sd.huolient.beans;

public class ChannelListItemBean {

    private String create_at;
    private String uid;
    private String username;

    public String getCreate_at() {
        return create_at;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }
}
