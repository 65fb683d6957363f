// Stand-in for the app's PRDownloader fork: lookups of stored download records, and the id a download gets.
package com.downloader;

import java.io.File;
import java.util.List;

public class DownloadQuery {

    public static DownloadItem findById(int id) {
        return PRDownloader.database().find(id);
    }

    /** The most recently changed record of this video and format, or null. */
    public static DownloadItem findByVideoAndFormat(String videoId, String formatId) {
        List<DownloadItem> items = PRDownloader.database().query("video_id = ? AND format_id = ?", videoId, formatId);
        return items.isEmpty() ? null : items.get(0);
    }

    /** Every record, most recently changed first. */
    public static List<DownloadItem> findAll() {
        return PRDownloader.database().query(null);
    }

    /** The id DownloadRepository.prepare gives a download of this video, format and target file; never 0. */
    public static int getUniqueId(String videoId, String formatId, String dirPath, String fileName) {
        return idOf(videoId, formatId, dirPath, fileName);
    }

    static int idOf(String... parts) {
        int id = String.join(File.separator, parts).hashCode();
        return id == 0 ? 1 : id;
    }
}
