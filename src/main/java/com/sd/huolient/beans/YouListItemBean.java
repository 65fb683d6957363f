/*
 * One video of a channel listing, with every field held as a string: channel id and name,
 * video_id, title, cover pic, length and is_fav. The length and the is_fav flag stay text, so
 * callers must parse or compare them as strings.
 */
package com.sd.huolient.beans;

public class YouListItemBean {

    private String channel_id;
    private String channel_name;
    private String is_fav;
    private String length;
    private String pic;
    private String title;
    private String video_id;

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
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

    public String getTitle() {
        return title;
    }

    public String getVideo_id() {
        return video_id;
    }
}
