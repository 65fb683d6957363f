// Stand-in for the app's PRDownloader fork: told, with the download id, when a download is paused.
package com.downloader;

public interface OnPauseListener {
    void onPause(int downloadId);
}
