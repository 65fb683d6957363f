/*
 * Holds the is_fav and share_url strings, read only through getters.
 */
package com.sd.huolient.beans;

public class IndexVideoInfoBean {

    private String is_fav;
    private String share_url;

    public String getIs_fav() {
        return is_fav;
    }

    public String getShare_url() {
        return share_url;
    }
}
