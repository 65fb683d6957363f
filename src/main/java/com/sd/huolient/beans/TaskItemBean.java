/*
 * Describes one task as strings: id, intro, name, pic and url. Every field except url has a
 * setter, so an item built by hand through the setters keeps a null url.
 */
package com.sd.huolient.beans;

public class TaskItemBean {

    private String id;
    private String intro;
    private String name;
    private String pic;
    private String url;

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
