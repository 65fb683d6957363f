/*
 * Holds a user's auth_code, avatar, uid, username, is_vip and vip_end as strings behind plain
 * getters and setters, with no checks; a field never set reads as null.
 */
package com.sd.huolient.beans;

public class UserBean {

    private String auth_code;
    private String avatar;
    /**
     * is_vip is a String, not a boolean, so any test on it compares text rather than a truth
     * value.
     */
    private String is_vip;
    private String uid;
    private String username;
    /**
     * Also text, so any date or time meaning has to be parsed by the caller.
     */
    private String vip_end;

    public String getAuth_code() {
        return auth_code;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getVip_end() {
        return vip_end;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVip_end(String vip_end) {
        this.vip_end = vip_end;
    }
}
