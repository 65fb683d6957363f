/*
 * Holds one download's id, status and progress in memory. DownloadManager2 caches one instance per
 * id, fills empty fields from the stored record and posts that same instance with each status or
 * progress event.
 */
package app.download;

import com.downloader.Progress;
import com.downloader.Status;

public class DownloadInfo {
    private int downloadId; // 下载id
    private Status status; // 下载状态
    /**
     * Stays null until set; the manager's refresh fills it only while it is still null.
     */
    private Progress progress; // 下载进度

    // getter和setter
    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Progress getProgress() {
        return progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }
}
