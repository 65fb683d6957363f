// Stand-in for the app's PRDownloader fork: told, with the download id, how far a download has got.
package com.downloader;

public interface OnProgressListener {
    void onProgress(int downloadId, Progress progress);
}
