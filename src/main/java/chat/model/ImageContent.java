/*
 * An image message body: the FileContent fields plus a thumbnail, kept both as a local path and as
 * an uploaded URL.
 */
package chat.model;

public class ImageContent extends FileContent {
    private String thumbPath;
    private String thumbUrl;

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
