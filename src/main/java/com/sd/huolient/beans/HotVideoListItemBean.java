/*
 * Holds one video entry's ids, picture, scheme, source and favourite flag as strings. Only is_fav,
 * src and fire_value have setters, so those three can be updated in place; the rest are read only.
 */
package com.sd.huolient.beans;

public class HotVideoListItemBean {

    private String fire_value;
    private String id;
    private String is_fav;
    private String photo_id;
    private String pic;
    private String scheme;
    private String src;
    private String uid;

    public String getId() {
        return id;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public String getPic() {
        return pic;
    }

    public String getScheme() {
        return scheme;
    }

    public String getSrc() {
        return src;
    }

    public String getUid() {
        return uid;
    }

    public void setFire_value(String fire_value) {
        this.fire_value = fire_value;
    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
