// Stand-in for the app's PRDownloader fork: told, with the download id, when a download starts or resumes.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume(int downloadId);
}
