// Stand-in for the app's PRDownloader fork: the requests that are queued, running, paused or failed, by id.
package com.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTaskRegistry {

    private static final DownloadTaskRegistry INSTANCE = new DownloadTaskRegistry();
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();

    public static DownloadTaskRegistry getInstance() {
        return INSTANCE;
    }

    public Map<Integer, DownloadRequest> getRequestMap() {
        return requests;
    }
}
