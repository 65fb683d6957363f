/*
 * Describes a session target by avatar, uid and username strings. uid and username have setters
 * and can be filled in by hand, while avatar can only be read.
 */
package com.sd.huolient.beans;

public class SessionItemTargetBean {

    private String avatar;
    private String uid;
    private String username;

    public String getAvatar() {
        return avatar;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
