// Stand-in for the app's PRDownloader fork: one download's stored record, with the video it belongs to.
package com.downloader;

import android.database.Cursor;

public class DownloadItem {

    private final int id;
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final long totalBytes;
    private final long downloadedBytes;
    private final String videoId;
    private final String formatId;
    private final String title;
    private final String thumb;
    private final int videoLength;
    private final String channelId;
    private final String channelName;

    DownloadItem(Cursor c) {
        id = c.getInt(c.getColumnIndexOrThrow("id"));
        url = c.getString(c.getColumnIndexOrThrow("url"));
        dirPath = c.getString(c.getColumnIndexOrThrow("dir_path"));
        fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
        totalBytes = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
        downloadedBytes = c.getLong(c.getColumnIndexOrThrow("downloaded_bytes"));
        videoId = c.getString(c.getColumnIndexOrThrow("video_id"));
        formatId = c.getString(c.getColumnIndexOrThrow("format_id"));
        title = c.getString(c.getColumnIndexOrThrow("title"));
        thumb = c.getString(c.getColumnIndexOrThrow("thumb"));
        videoLength = c.getInt(c.getColumnIndexOrThrow("video_length"));
        channelId = c.getString(c.getColumnIndexOrThrow("channel_id"));
        channelName = c.getString(c.getColumnIndexOrThrow("channel_name"));
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getFormatId() {
        return formatId;
    }

    public String getTitle() {
        return title;
    }

    /** The cover image URL. */
    public String getThumb() {
        return thumb;
    }

    /** The video's length in seconds. */
    public int getVideoLength() {
        return videoLength;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
