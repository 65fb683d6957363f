/*
 * A video message body that adds an uploaded thumbnail URL and a duration; the duration has a
 * setter but no getter.
 */
package chat.model;

public class VideoContent extends FileContent {
    private String thumbUrl;
    private long duration;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
