/*
 * Describes one video by its channel id and name, title, picture and video id, plus two lists of
 * VideoFormatItemBean entries, one for audio and one for video. Both lists are stored and returned
 * by reference, so callers share them with the bean. duration is the only primitive field and
 * reads 0 before it is set, while every other field reads null.
 */
package com.sd.huolient.beans;

import java.util.List;

public class VideoFormatBean {

    private List<VideoFormatItemBean> audio_list;
    private String channel_id;
    private String channel_name;
    /**
     * An int, so an unset duration cannot be told apart from a real value of 0.
     */
    private int duration;
    private String pic;
    private String title;
    private String video_id;
    private List<VideoFormatItemBean> video_list;

    public List<VideoFormatItemBean> getAudio_list() {
        return audio_list;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public int getDuration() {
        return duration;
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

    public List<VideoFormatItemBean> getVideo_list() {
        return video_list;
    }

    public void setAudio_list(List<VideoFormatItemBean> audio_list) {
        this.audio_list = audio_list;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setVideo_list(List<VideoFormatItemBean> video_list) {
        this.video_list = video_list;
    }
}
