/*
 * Holds a profile: identity, location, counts, flags, the per-minute fields and tags. Every field
 * except tags is a string, so counts need parsing and flags such as is_follow are compared as
 * text. No field is assigned inside the class.
 */
package com.sd.huolient.beans;

import java.util.List;

public class HomeInfoBean {

    private String age;
    private String avatar;
    private String city;
    /**
     * fans_count, feeds_count, follow_count and private_feeds_count are strings, so adding or
     * sorting them needs parsing first.
     */
    private String fans_count;
    private String feeds_count;
    private String follow_count;
    private String home_img;
    private String intro;
    /**
     * The is_ fields hold flags as strings, so callers compare their text rather than test a
     * boolean.
     */
    private String is_follow;
    private String is_free_callme;
    private String is_online;
    private String is_wu_rao;
    private String private_feeds_count;
    private String province;
    private String qq;
    private String sex;
    /**
     * The only list field; it is null unless set from outside, since nothing here creates it.
     */
    private List<String> tags;
    private String uid;
    private String username;
    /**
     * Both per-minute values are strings.
     */
    private String video_per_minute;
    private String voice_per_minute;
    private String vx;

    public String getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getFans_count() {
        return fans_count;
    }

    public String getFeeds_count() {
        return feeds_count;
    }

    public String getFollow_count() {
        return follow_count;
    }

    public String getHome_img() {
        return home_img;
    }

    public String getIntro() {
        return intro;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public String getIs_free_callme() {
        return is_free_callme;
    }

    public String getIs_online() {
        return is_online;
    }

    public String getIs_wu_rao() {
        return is_wu_rao;
    }

    public String getPrivate_feeds_count() {
        return private_feeds_count;
    }

    public String getProvince() {
        return province;
    }

    public String getQq() {
        return qq;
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

    public String getVideo_per_minute() {
        return video_per_minute;
    }

    public String getVoice_per_minute() {
        return voice_per_minute;
    }

    public String getVx() {
        return vx;
    }
}
