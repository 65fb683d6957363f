/*
 * Carries five text values for a share, namely code, note_1, note_2, uid and url, with one plain
 * getter and setter per field; each starts null and each setter stores the given string unchanged.
 */
package com.sd.huolient.beans;

public class ShareInfoBean {

    private String code;
    private String note_1;
    private String note_2;
    private String uid;
    private String url;

    public String getCode() {
        return code;
    }

    public String getNote_1() {
        return note_1;
    }

    public String getNote_2() {
        return note_2;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNote_1(String note_1) {
        this.note_1 = note_1;
    }

    public void setNote_2(String note_2) {
        this.note_2 = note_2;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
