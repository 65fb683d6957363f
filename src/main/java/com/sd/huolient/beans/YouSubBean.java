/*
 * Holds a user's avatar, uid and username with two lists, fav_list of YouMoreListItemBean and
 * sub_list of YouSubItemBean, plus the you_fav and you_sub strings. The lists are kept and handed
 * out by reference, so edits made through a getter's result change the bean.
 */
package com.sd.huolient.beans;

import java.util.List;

public class YouSubBean {

    private String avatar;
    private List<YouMoreListItemBean> fav_list;
    private List<YouSubItemBean> sub_list;
    private String uid;
    private String username;
    /**
     * you_fav and you_sub are strings separate from the lists, and nothing here keeps them in step
     * with fav_list or sub_list.
     */
    private String you_fav;
    private String you_sub;

    public String getAvatar() {
        return avatar;
    }

    public List<YouMoreListItemBean> getFav_list() {
        return fav_list;
    }

    public List<YouSubItemBean> getSub_list() {
        return sub_list;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getYou_fav() {
        return you_fav;
    }

    public String getYou_sub() {
        return you_sub;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFav_list(List<YouMoreListItemBean> fav_list) {
        this.fav_list = fav_list;
    }

    public void setSub_list(List<YouSubItemBean> sub_list) {
        this.sub_list = sub_list;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setYou_fav(String you_fav) {
        this.you_fav = you_fav;
    }

    public void setYou_sub(String you_sub) {
        this.you_sub = you_sub;
    }
}
