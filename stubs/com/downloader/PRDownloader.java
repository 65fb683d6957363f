// Stand-in for the app's PRDownloader fork: set-up, and plain downloads of a URL to a directory and file.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PRDownloader {

    private static PRDownloaderConfig config;
    private static DownloadDatabase database;
    private static ExecutorService executor;
    private static Handler main;

    public static synchronized void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
        database = new DownloadDatabase(context.getApplicationContext(), downloaderConfig.databaseEnabled);
        main = new Handler(Looper.getMainLooper());
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3, runnable -> {
                Thread thread = new Thread(runnable, "PRDownloader");
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(DownloadQuery.idOf(url, dirPath, fileName), url, dirPath, fileName);
    }

    static synchronized DownloadDatabase database() {
        if (database == null) {
            throw new IllegalStateException("PRDownloader.initialize has not been called");
        }
        return database;
    }

    static PRDownloaderConfig config() {
        return config;
    }

    static void execute(Runnable task) {
        executor.execute(task);
    }

    static void post(Runnable callback) {
        main.post(callback);
    }
}
