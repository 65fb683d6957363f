/*
 * Holds one session entry as plain mutable state: the latest message and its type, an sid, a
 * nested target bean, a time, a type and an unread count, each read and written only through its
 * own getter and setter. Every field starts null until its setter runs, and no setter checks or
 * converts what it is given.
 */
package com.sd.huolient.beans;

public class SessionItemBean {

    private String new_msg;
    private String new_msg_type;
    private String sid;
    /**
     * The only non-String field; it holds a whole SessionItemTargetBean, so a reader must check
     * for null before reaching into it.
     */
    private SessionItemTargetBean target;
    private String time;
    private String type;
    /**
     * Kept as text, so a caller that compares or adds counts must parse it first, and an unset
     * count reads as null rather than zero.
     */
    private String unread_count;

    public String getNew_msg() {
        return new_msg;
    }

    public String getNew_msg_type() {
        return new_msg_type;
    }

    public String getSid() {
        return sid;
    }

    public SessionItemTargetBean getTarget() {
        return target;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUnread_count() {
        return unread_count;
    }

    public void setNew_msg(String new_msg) {
        this.new_msg = new_msg;
    }

    public void setNew_msg_type(String new_msg_type) {
        this.new_msg_type = new_msg_type;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTarget(SessionItemTargetBean target) {
        this.target = target;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnread_count(String unread_count) {
        this.unread_count = unread_count;
    }
}
