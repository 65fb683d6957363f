/*
 * One search result, with every field held as a string. The counts view_count and
 * play_list_video_count and the publish value are text, so sorting or arithmetic on them needs
 * parsing first.
 */
package com.sd.huolient.beans;

public class YouSearchListItemBean {

    private String channel_id;
    private String channel_name;
    private String id;
    private String length;
    private String pic;
    /**
     * play_list_id and its video count are kept apart from the plain id, so one result can refer
     * to a playlist as well as to an item.
     */
    private String play_list_id;
    private String play_list_video_count;
    private String publish;
    private String title;
    private String view_count;

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getId() {
        return id;
    }

    public String getLength() {
        return length;
    }

    public String getPic() {
        return pic;
    }

    public String getPlay_list_id() {
        return play_list_id;
    }

    public String getPlay_list_video_count() {
        return play_list_video_count;
    }

    public String getPublish() {
        return publish;
    }

    public String getTitle() {
        return title;
    }

    public String getView_count() {
        return view_count;
    }
}
