/*
 * Holds a channel's name, picture and id as strings with plain accessors; YouChannelListBean nests
 * one of these under channel_info.
 */
package com.sd.huolient.beans;

public class YouChannelInfoBean {

    private String channel_name;
    private String channel_pic;
    /**
     * The id is text, so comparisons should use equals rather than ==.
     */
    private String id;

    public String getChannel_name() {
        return channel_name;
    }

    public String getChannel_pic() {
        return channel_pic;
    }

    public String getId() {
        return id;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setChannel_pic(String channel_pic) {
        this.channel_pic = channel_pic;
    }

    public void setId(String id) {
        this.id = id;
    }
}
