/*
 * Holds a user profile with more fields than UserBean: auth code, two avatar values, birthday,
 * intro, sex, mobile, receive name, phone and address, money and huo_bi, per-minute values, vip
 * data, flags and a tag list. Every value except the tag list is a String and every field starts
 * null, so any numeric, date or boolean use needs parsing and a null check by the caller. Each
 * field is reached only through its own getter and setter, which copy nothing and validate
 * nothing.
 */
package com.sd.huolient.beans;

import java.util.List;

public class UserInfoBean {

    /**
     * auth_code, avatar, uid, username and vip_end have the same names as fields in UserBean, but
     * the two classes share no type, so values must be copied field by field between them.
     */
    private String auth_code;
    private String avatar;
    private String birthday;
    private String cdn_avatar;
    private String guan_zhu_tip;
    /**
     * huo_bi and money are kept as text; parse them before any arithmetic, and note that an unset
     * value is null rather than zero.
     */
    private String huo_bi;
    private String intro;
    /**
     * is_free_callme and is_wu_rao are string flags, not booleans, so callers compare their text.
     */
    private String is_free_callme;
    private String is_wu_rao;
    private String mobile;
    private String money;
    private String msg_tip;
    private String qq;
    private String receive_address;
    private String receive_phone;
    private String receive_username;
    private String sex;
    /**
     * The only non-String field; it is null until set, which is not the same as an empty list.
     */
    private List<String> tags;
    private String uid;
    private String username;
    /**
     * Both per-minute values are strings, so a rate of 2.5 arrives as the text "2.5" and must be
     * parsed before it is multiplied by a count of minutes.
     */
    private String video_per_minute;
    private String vip_end;
    private String vip_level;
    private String voice_per_minute;
    private String vx;
    private String web_down_url;
    private String zfb;

    public String getAuth_code() {
        return auth_code;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCdn_avatar() {
        return cdn_avatar;
    }

    public String getGuan_zhu_tip() {
        return guan_zhu_tip;
    }

    public String getHuo_bi() {
        return huo_bi;
    }

    public String getIntro() {
        return intro;
    }

    public String getIs_free_callme() {
        return is_free_callme;
    }

    public String getIs_wu_rao() {
        return is_wu_rao;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMoney() {
        return money;
    }

    public String getMsg_tip() {
        return msg_tip;
    }

    public String getQq() {
        return qq;
    }

    public String getReceive_address() {
        return receive_address;
    }

    public String getReceive_phone() {
        return receive_phone;
    }

    public String getReceive_username() {
        return receive_username;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Returns the stored list itself, so changes made through the result show up in this bean.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getVideo_per_minute() {
        return video_per_minute;
    }

    public String getVip_end() {
        return vip_end;
    }

    public String getVip_level() {
        return vip_level;
    }

    public String getVoice_per_minute() {
        return voice_per_minute;
    }

    public String getVx() {
        return vx;
    }

    public String getWeb_down_url() {
        return web_down_url;
    }

    public String getZfb() {
        return zfb;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCdn_avatar(String cdn_avatar) {
        this.cdn_avatar = cdn_avatar;
    }

    public void setGuan_zhu_tip(String guan_zhu_tip) {
        this.guan_zhu_tip = guan_zhu_tip;
    }

    public void setHuo_bi(String huo_bi) {
        this.huo_bi = huo_bi;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIs_free_callme(String is_free_callme) {
        this.is_free_callme = is_free_callme;
    }

    public void setIs_wu_rao(String is_wu_rao) {
        this.is_wu_rao = is_wu_rao;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setMsg_tip(String msg_tip) {
        this.msg_tip = msg_tip;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setReceive_address(String receive_address) {
        this.receive_address = receive_address;
    }

    public void setReceive_phone(String receive_phone) {
        this.receive_phone = receive_phone;
    }

    public void setReceive_username(String receive_username) {
        this.receive_username = receive_username;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Stores the caller's list reference without copying, so later edits the caller makes to that
     * list change this bean's tags.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideo_per_minute(String video_per_minute) {
        this.video_per_minute = video_per_minute;
    }

    public void setVip_end(String vip_end) {
        this.vip_end = vip_end;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public void setVoice_per_minute(String voice_per_minute) {
        this.voice_per_minute = voice_per_minute;
    }

    public void setVx(String vx) {
        this.vx = vx;
    }

    public void setWeb_down_url(String web_down_url) {
        this.web_down_url = web_down_url;
    }

    public void setZfb(String zfb) {
        this.zfb = zfb;
    }
}
