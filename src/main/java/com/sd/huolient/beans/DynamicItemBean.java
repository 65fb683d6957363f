/*
 * Holds one entry's user fields, its message text, msg_type and a tags list. Everything except
 * tags is a string, and flags such as is_online stay as text.
 */
package com.sd.huolient.beans;

import java.util.List;

public class DynamicItemBean {

    private String age;
    private String avatar;
    private String city;
    private String create_at;
    private String is_online;
    private String msg;
    private String msg_type;
    private String province;
    private String sex;
    /**
     * The only list field; it is null unless set from outside, since nothing here creates it.
     */
    private List<String> tags;
    private String uid;
    private String username;

    public String getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getIs_online() {
        return is_online;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public String getProvince() {
        return province;
    }

    public String getSex() {
        return sex;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }
}
