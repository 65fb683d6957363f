/*
 * One entry of the latest-activity list, with every field a string. It has the same seven video
 * and channel fields as YouListItemBean, plus id, src, time, type, uid and avatar. There are
 * getters only, so nothing can change after the bean is filled.
 */
package com.sd.huolient.beans;

public class YouMoreListItemBean {

    private String avatar;
    private String channel_id;
    private String channel_name;
    private String id;
    private String is_fav;
    private String length;
    private String pic;
    private String src;
    private String time;
    private String title;
    private String type;
    /**
     * uid and avatar sit beside the channel fields, so a single entry can name both a user and a
     * channel.
     */
    private String uid;
    private String video_id;

    public String getAvatar() {
        return avatar;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getId() {
        return id;
    }

    public String getIs_fav() {
        return is_fav;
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

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getVideo_id() {
        return video_id;
    }
}
