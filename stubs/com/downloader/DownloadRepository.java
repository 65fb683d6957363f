// Stand-in for the app's PRDownloader fork: video downloads by video and format, with status, pause, resume and cancel by id.
package com.downloader;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.File;

public class DownloadRepository {

    /** The state of a queued, running, paused or failed request; UNKNOWN when none is held. */
    public static Status getStatus(int id) {
        DownloadRequest request = DownloadTaskRegistry.getInstance().getRequestMap().get(id);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }

    /** Stores (or updates) the record of a download whose URL is not known yet. */
    public static DownloadItem prepare(String videoId, String formatId, String dirPath, String fileName, String thumb,
                                       int videoLength, String channelId, String channelName, String title) {
        int id = DownloadQuery.getUniqueId(videoId, formatId, dirPath, fileName);
        ContentValues values = new ContentValues();
        values.put("video_id", videoId);
        values.put("format_id", formatId);
        values.put("dir_path", dirPath);
        values.put("file_name", fileName);
        values.put("thumb", thumb);
        values.put("video_length", videoLength);
        values.put("channel_id", channelId);
        values.put("channel_name", channelName);
        values.put("title", title);
        PRDownloader.database().save(id, values);
        return DownloadQuery.findById(id);
    }

    /** A request for the prepared download of this video and format, now that its URL is known; null if none was prepared. */
    public static DownloadRequestBuilder download(String url, String videoId, String formatId) {
        DownloadItem item = DownloadQuery.findByVideoAndFormat(videoId, formatId);
        if (item == null || TextUtils.isEmpty(url)) {
            return null;
        }
        return new DownloadRequestBuilder(item.getId(), url, item.getDirPath(), item.getFileName());
    }

    public static void pause(int id) {
        DownloadRequest request = DownloadTaskRegistry.getInstance().getRequestMap().get(id);
        if (request != null) {
            request.pause();
        }
    }

    /** Restarts a paused or failed request where it stopped; false if there is none to restart. */
    public static boolean resume(int id) {
        DownloadRequest request = DownloadTaskRegistry.getInstance().getRequestMap().get(id);
        return request != null && request.resume();
    }

    /** Stops the download and removes it: its record, its partial file and its finished file. */
    public static void cancel(int id) {
        DownloadRequest request = DownloadTaskRegistry.getInstance().getRequestMap().remove(id);
        if (request != null) {
            request.cancel();
        }
        DownloadItem item = DownloadQuery.findById(id);
        if (item != null) {
            new File(item.getDirPath(), item.getFileName() + ".temp").delete();
            new File(item.getDirPath(), item.getFileName()).delete();
            PRDownloader.database().delete(id);
        }
    }
}
