/*
 * Holds the pic, text and url strings for one banner entry, read only through getters.
 */
package com.sd.huolient.beans;

public class BannerItem {

    private String pic;
    private String text;
    private String url;

    public String getPic() {
        return pic;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
