/*
 * Holds host addresses, update fields, notes and prices as read-only values. Most are strings;
 * price and you_host are nested objects. Nothing in the class assigns any field, so each stays
 * null until it is set from outside.
 */
package com.sd.huolient.beans;

public class ConfigBean {

    private String api_host;
    private String app_down_url;
    /**
     * A string rather than a boolean, so callers compare its text to decide.
     */
    private String force_update;
    private String invite_money;
    private String kan_note;
    private String ks_app_url;
    private String new_apk_url;
    private String new_version;
    private String notice;
    /**
     * A nested ConfigMemberInfoBean, so the price strings sit one level down and the whole object
     * may be null.
     */
    private ConfigMemberInfoBean price;
    private String share_note;
    private String up_host;
    private String update_log;
    private YouHost you_host;

    public String getApi_host() {
        return api_host;
    }

    public String getApp_down_url() {
        return app_down_url;
    }

    public String getForce_update() {
        return force_update;
    }

    public String getInvite_money() {
        return invite_money;
    }

    public String getKan_note() {
        return kan_note;
    }

    public String getKs_app_url() {
        return ks_app_url;
    }

    public String getNew_apk_url() {
        return new_apk_url;
    }

    public String getNew_version() {
        return new_version;
    }

    public String getNotice() {
        return notice;
    }

    public ConfigMemberInfoBean getPrice() {
        return price;
    }

    public String getShare_note() {
        return share_note;
    }

    public String getUp_host() {
        return up_host;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public YouHost getYou_host() {
        return you_host;
    }

    /**
     * Groups three host strings, data, down and play, read through getters. As a static nested
     * class it needs no ConfigBean instance.
     */
    public static class YouHost {

        private String data_host;
        private String down_host;
        private String play_host;

        public String getData_host() {
            return data_host;
        }

        public String getDown_host() {
            return down_host;
        }

        public String getPlay_host() {
            return play_host;
        }
    }
}
