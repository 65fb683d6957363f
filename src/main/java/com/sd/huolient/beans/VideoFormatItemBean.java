/*
 * One format entry of the kind held in VideoFormatBean's audio_list and video_list: a text file
 * size, format id and note, a key, and two int fields, id and state.
 */
package com.sd.huolient.beans;

public class VideoFormatItemBean {

    /**
     * file_size is text, so sorting or summing sizes needs parsing first.
     */
    private String file_size;
    private String format_id;
    private String format_note;
    private int id;
    private String key;
    /**
     * Like id, starts at 0 rather than null when never set.
     */
    private int state;

    public String getFile_size() {
        return file_size;
    }

    public String getFormat_id() {
        return format_id;
    }

    public String getFormat_note() {
        return format_note;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getState() {
        return state;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public void setFormat_id(String format_id) {
        this.format_id = format_id;
    }

    public void setFormat_note(String format_note) {
        this.format_note = format_note;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setState(int state) {
        this.state = state;
    }
}
