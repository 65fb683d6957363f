/*
 * Holds one message: id, text, type, time, duration and the is_my flag as strings, plus user as a
 * nested SessionItemTargetBean. All are read only through getters.
 */
package com.sd.huolient.beans;

public class MessageItemBean {

    private String duration;
    private String id;
    private String is_my;
    private String msg;
    private String time;
    private String type;
    /**
     * The only field that is not a string; it is null unless filled from outside.
     */
    private SessionItemTargetBean user;

    public String getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getIs_my() {
        return is_my;
    }

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public SessionItemTargetBean getUser() {
        return user;
    }
}
