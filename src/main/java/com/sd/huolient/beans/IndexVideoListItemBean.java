/*
 * Holds the id, length, pic, src and title strings for one video. length is text too, so it needs
 * parsing before it can be used as a number.
 */
package com.sd.huolient.beans;

public class IndexVideoListItemBean {

    private String id;
    private String length;
    private String pic;
    private String src;
    private String title;

    public String getId() {
        return id;
    }

    public String getLength() {
        return length;
    }

    public String getPic() {
        return pic;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }
}
