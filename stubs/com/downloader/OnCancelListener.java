// Stand-in for the app's PRDownloader fork: told, with the download id, when a download is cancelled.
package com.downloader;

public interface OnCancelListener {
    void onCancel(int downloadId);
}
