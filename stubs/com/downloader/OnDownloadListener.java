// Stand-in for the app's PRDownloader fork: told, with the download id, when a download is queued, done or failed.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete(int downloadId);

    void onError(int downloadId, Error error);

    void onQueued(int downloadId);
}
