package app.download;

import downloader.DownloadProgress;
import downloader.DownloadStatus;

/**
 * Mutable state of one download. DownloadManager2 caches one per id and posts the same object on
 * RxBus after every change.
 */
public class DownloadInfo {
    private int downloadId; // 下载id
    private DownloadStatus status; // 下载状态
    private DownloadProgress progress; // 下载进度

    // getter和setter
    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public DownloadProgress getProgress() {
        return progress;
    }

    public void setProgress(DownloadProgress progress) {
        this.progress = progress;
    }
}
