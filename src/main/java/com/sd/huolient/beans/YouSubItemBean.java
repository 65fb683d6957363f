/*
 * One channel entry held as three strings, channel_id, channel_name and channel_pic, readable
 * through getters only.
 */
package com.sd.huolient.beans;

public class YouSubItemBean {

    private String channel_id;
    private String channel_name;
    private String channel_pic;

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getChannel_pic() {
        return channel_pic;
    }
}
