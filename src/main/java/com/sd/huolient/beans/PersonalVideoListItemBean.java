/*
 * Holds one video of a personal list as strings: id, cover pic, src and owner uid. Only src has a
 * setter, so it is the one field that can be replaced after the bean is filled.
 */
package com.sd.huolient.beans;

public class PersonalVideoListItemBean {

    private String id;
    private String pic;
    private String src;
    private String uid;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getSrc() {
        return src;
    }

    public String getUid() {
        return uid;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
