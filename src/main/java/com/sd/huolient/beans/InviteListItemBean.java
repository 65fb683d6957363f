package com.sd.huolient.beans;

public class InviteListItemBean {

    private String create_at;
    private String from_username;
    private String username;

    public String getCreate_at() {
        return create_at;
    }

    public String getFrom_username() {
        return from_username;
    }

    public String getUsername() {
        return username;
    }
}
