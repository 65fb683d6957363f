// Stand-in for the app's PRDownloader fork: one download over HTTP into <file>.temp, resumable by Range, moved to <file> when done.
package com.downloader;

import android.content.ContentValues;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DownloadRequest {

    private final int id;
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Object fileLock = new Object();
    private volatile Status status = Status.UNKNOWN;
    private volatile int generation;
    private OnStartOrResumeListener startListener;
    private OnPauseListener pauseListener;
    private OnProgressListener progressListener;
    private OnCancelListener cancelListener;
    private OnDownloadListener downloadListener;

    DownloadRequest(int id, String url, String dirPath, String fileName) {
        this.id = id;
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        pauseListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    /** Queues the download and returns its id; a download of the same id already under way is left to run. */
    public int start(OnDownloadListener listener) {
        downloadListener = listener;
        Map<Integer, DownloadRequest> requests = DownloadTaskRegistry.getInstance().getRequestMap();
        DownloadRequest current = requests.get(id);
        if (current != null && current != this
                && (current.status == Status.QUEUED || current.status == Status.RUNNING)) {
            return id;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("dir_path", dirPath);
        values.put("file_name", fileName);
        PRDownloader.database().save(id, values);
        requests.put(id, this);
        enqueue();
        return id;
    }

    public Status getStatus() {
        return status;
    }

    private synchronized void enqueue() {
        status = Status.QUEUED;
        final int gen = ++generation;
        PRDownloader.post(() -> {
            if (downloadListener != null) {
                downloadListener.onQueued(id);
            }
        });
        PRDownloader.execute(() -> run(gen));
    }

    synchronized void pause() {
        if (status == Status.RUNNING || status == Status.QUEUED) {
            status = Status.PAUSED;
            generation++;
            PRDownloader.post(() -> {
                if (pauseListener != null) {
                    pauseListener.onPause(id);
                }
            });
        }
    }

    synchronized boolean resume() {
        if (status == Status.PAUSED || status == Status.FAILED) {
            enqueue();
            return true;
        }
        return false;
    }

    synchronized void cancel() {
        status = Status.CANCELLED;
        generation++;
        PRDownloader.post(() -> {
            if (cancelListener != null) {
                cancelListener.onCancel(id);
            }
        });
    }

    private synchronized boolean begin(int gen) {
        if (gen != generation || status != Status.QUEUED) {
            return false;
        }
        status = Status.RUNNING;
        PRDownloader.post(() -> {
            if (startListener != null) {
                startListener.onStartOrResume(id);
            }
        });
        return true;
    }

    private void run(int gen) {
        synchronized (fileLock) {
            if (!begin(gen)) {
                return;
            }
            File temp = new File(dirPath, fileName + ".temp");
            long done = temp.length();
            HttpURLConnection connection = null;
            try {
                new File(dirPath).mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(PRDownloader.config().connectTimeout);
                connection.setReadTimeout(PRDownloader.config().readTimeout);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                if (code >= 400) {
                    fail(gen, new Error(code + " " + connection.getResponseMessage()));
                    return;
                }
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    done = 0;
                }
                long length = connection.getContentLengthLong();
                long total = length < 0 ? -1 : done + length;
                PRDownloader.database().updateBytes(id, done, total);
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(temp, append)) {
                    byte[] buffer = new byte[8192];
                    long lastReport = 0;
                    int n;
                    while (gen == generation && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= 200) {
                            lastReport = now;
                            PRDownloader.database().updateBytes(id, done, total);
                            progress(done, total);
                        }
                    }
                }
                PRDownloader.database().updateBytes(id, done, total);
                if (gen != generation) {
                    if (status == Status.CANCELLED) {
                        temp.delete();
                    }
                    return;
                }
                File target = new File(dirPath, fileName);
                target.delete();
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot move " + temp + " to " + target);
                }
                PRDownloader.database().updateBytes(id, done, done);
                complete(gen, done);
            } catch (IOException e) {
                fail(gen, new Error(e.toString()));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private void progress(long done, long total) {
        final Progress progress = new Progress(done, total);
        PRDownloader.post(() -> {
            if (progressListener != null) {
                progressListener.onProgress(id, progress);
            }
        });
    }

    private synchronized void complete(int gen, long size) {
        if (gen != generation) {
            return;
        }
        status = Status.COMPLETED;
        DownloadTaskRegistry.getInstance().getRequestMap().remove(id, this);
        progress(size, size);
        PRDownloader.post(() -> {
            if (downloadListener != null) {
                downloadListener.onDownloadComplete(id);
            }
        });
    }

    private synchronized void fail(int gen, final Error error) {
        if (gen != generation) {
            return;
        }
        status = Status.FAILED;
        PRDownloader.post(() -> {
            if (downloadListener != null) {
                downloadListener.onError(id, error);
            }
        });
    }
}
