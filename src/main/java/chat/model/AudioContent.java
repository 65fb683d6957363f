/*
 * A file-backed voice message body that adds the clip's duration.
 */
package chat.model;

public class AudioContent extends FileContent {
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
