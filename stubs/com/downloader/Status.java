// Stand-in for the app's PRDownloader fork: a download's state (the fork adds PREPARING).
package com.downloader;

public enum Status {
    UNKNOWN, PREPARING, QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED
}
