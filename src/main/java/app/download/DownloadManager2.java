/*
 * Tracks download state for the app. One lazily created instance keeps a DownloadInfo per download
 * id and listens for every download event, updating the cached info and posting it on RxBus under
 * "download_state" or "download_progress". prepareDownload stores a record and asks
 * DownloadRequestHandler for the URL, and once a URL arrives, startDownload builds and starts the
 * request with this object as listener. When a download completes, it is reported to the server
 * and its file is passed to the media scanner.
 */
package app.download;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.rxbus.RxBus;
import com.sd.huolient.FireEntApplication;

import com.downloader.Error;
import com.downloader.Progress;
import com.downloader.DownloadRepository;
import com.downloader.Status;
import com.downloader.DownloadItem;
import com.downloader.DownloadTaskRegistry;
import com.downloader.DownloadRequestBuilder;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.DownloadQuery;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager2 implements OnStartOrResumeListener, OnPauseListener, OnCancelListener, OnProgressListener, OnDownloadListener {
    private static DownloadManager2 instance;
    private DownloadRequestHandler handler;

    /**
     * Checks again inside the class lock, so two threads that race on first use build only one
     * instance.
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Cache keyed by download id; getDownloadInfo creates its entries and only deleteDownload
     * removes them.
     */
    private Map<Integer, DownloadInfo> downloadInfos = new HashMap<>();

    private DownloadManager2() {
        handler = new DownloadRequestHandler();
    }

    /**
     * Acts only on UNKNOWN status and rebuilds it from the stored record. A record with no URL
     * becomes PREPARING at 0 of 100. A record whose destination file exists becomes COMPLETED.
     * Otherwise, and only if no progress is cached, it becomes PAUSED at the stored byte counts;
     * for example, 3000 of 10000 bytes gives PAUSED 3000/10000. With no record, only a 0/100
     * progress is set and the status stays UNKNOWN.
     */
    private void refreshDownloadInfo(DownloadInfo downloadInfo) {
        if (Status.UNKNOWN == downloadInfo.getStatus()) {
            DownloadItem vo = DownloadQuery.findById(downloadInfo.getDownloadId());
            if (vo != null) {
                if (TextUtils.isEmpty(vo.getUrl())) {
                    downloadInfo.setStatus(Status.PREPARING);
                    downloadInfo.setProgress(new Progress(0, 100));
                } else {
                    String destFilePath = getFilePath(vo);
                    if (new File(destFilePath).exists()) {
                        downloadInfo.setStatus(Status.COMPLETED);
                        if (downloadInfo.getProgress() == null) {
                            downloadInfo.setProgress(new Progress(vo.getTotalBytes(), vo.getTotalBytes()));
                        }
                    } else if (downloadInfo.getProgress() == null) {
                        downloadInfo.setProgress(new Progress(vo.getDownloadedBytes(), vo.getTotalBytes()));
                        downloadInfo.setStatus(Status.PAUSED);
                    }
                }
            } else {
                if (downloadInfo.getProgress() == null) {
                    downloadInfo.setProgress(new Progress(0, 100));
                }
            }
        }
    }

    public static String getFilePath(DownloadItem model) {
        // Joins the record's directory and file name with the platform separator; directory "d"
        // and name "v.mp4" give "d/v.mp4".
        String filename_old = model.getDirPath() + File.separator + model.getFileName();
        Log.e("filename:", filename_old);
        return filename_old;
    }

    /**
     * Goes through getDownloadInfo, so an id not yet cached gets an entry first; the cached
     * instance itself is posted, not a copy.
     */
    private void updateProgress(int downloadId, Progress progress) {
        DownloadInfo info = getDownloadInfo(downloadId);
        info.setProgress(progress);
        RxBus.getDefault().post(info, "download_progress");
    }

    /**
     * Same path as updateProgress: the cached entry is created if needed, changed, then posted to
     * subscribers.
     */
    private void updateStatus(int downloadId, Status status) {
        DownloadInfo info = getDownloadInfo(downloadId);
        info.setStatus(status);
        RxBus.getDefault().post(info, "download_state");
    }

    @Override
    public void onError(int id, Error downloadError) {
        Log.e("mamz", "onError");
        updateStatus(id, Status.FAILED);
    }

    /**
     * COMPLETED is posted before the report and media scan, so subscribers see it even if
     * saveCompletedVideo finds no record.
     */
    @Override
    public void onDownloadComplete(int id) {
        Log.e("mamz", "onDownloadComplete");
        updateStatus(id, Status.COMPLETED);
        // 保存到相册
        saveCompletedVideo(id);
    }

    @Override
    public void onProgress(int id, Progress progress) {
        updateProgress(id, progress);
    }

    @Override
    public void onStartOrResume(int id) {
        Log.e("mamz", "onStartOrResume");
        updateStatus(id, Status.RUNNING);
    }

    @Override
    public void onPause(int id) {
        Log.e("mamz", "onPause");
        updateStatus(id, Status.PAUSED);
    }

    @Override
    public void onCancel(int id) {
        Log.e("mamz", "onCancel");
        updateStatus(id, Status.CANCELLED);
    }

    @Override
    public void onQueued(int id) {
        Log.e("mamz", "onQueued");
        updateStatus(id, Status.QUEUED);
    }

    /**
     * Success is ignored and a failure is only logged, so the outcome of the report never changes
     * download state.
     */
    public void reportVideo(String video_id, String title, String duration, String channel_id, String channel_name) {
        FireEntApplication application = FireEntApplication.instance;
        ApiService2.reportDownload(application, video_id, title, duration, channel_id, channel_name, new LoadingObserver<Object>(application) {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }
        });
    }

    /**
     * Returns 0 when no record matches the video and format; the request handler then uses 0 as
     * the message code.
     */
    public int getDownloadId(String videoId, String formatId) {
        DownloadItem downloadItem = DownloadQuery.findByVideoAndFormat(videoId, formatId);
        if (downloadItem == null) {
            return 0;
        }
        return downloadItem.getId();

    }

    /**
     * Cached entries are refreshed on each lookup. New entries start from the repository's status
     * and are refreshed before caching, so an UNKNOWN status can be filled in from the stored
     * record.
     */
    public DownloadInfo getDownloadInfo(int downloadId) {
        if (downloadInfos.containsKey(downloadId)) {
            DownloadInfo info = downloadInfos.get(downloadId);
            refreshDownloadInfo(info);
            return info;
        } else {
            DownloadInfo info = new DownloadInfo();
            info.setDownloadId(downloadId);
            Status status = DownloadRepository.getStatus(downloadId);
            info.setStatus(status);
            refreshDownloadInfo(info);
            downloadInfos.put(downloadId, info);
            return info;
        }
    }

    public void setPreparing(int id) {
        Log.e("mamz", "onPreparing");
        updateStatus(id, Status.PREPARING);
    }

    /**
     * The record is stored before sendRequest, so the handler's id lookup by video and format can
     * find it. The PREPARING status is posted only after the URL request has been posted.
     */
    public void prepareDownload(String videoId, String formatId, String dirPath, String fileName, String thumb, int videoLength, String channelId, String channelName, String title) {
        DownloadItem downloadItem = DownloadRepository.prepare(videoId, formatId, dirPath, fileName, thumb, videoLength, channelId, channelName, title);
        handler.sendRequest(videoId, formatId);
        setPreparing(downloadItem.getId()); // 设为准备中状态
        Log.e("mamz", "DownloadStateListener prepareDownload: videoId:" + videoId + " formatId:" + formatId);
    }

    /**
     * Drops pending URL retries and the cached state, then cancels: the repository removes the
     * record and both files, so the download does not come back in either tab.
     */
    public void deleteDownload(int id) {
        handler.removeMessages(id);
        downloadInfos.remove(id);
        DownloadRepository.cancel(id);
        // The record is read after cancel to find the file path; when the lookup returns null,
        // file cleanup and registry removal are skipped.
        DownloadItem vo = DownloadQuery.findById(id);
        if (vo == null) return;
        String path = getFilePath(vo);
        File file = new File(path);
        if (file.exists()) {
            file.delete(); // 删除已下载的文件
        }
        // The partial file sits next to the destination, with ".temp" added to the same path.
        File tempFile = new File(path + ".temp");
        if (tempFile.exists()) {
            tempFile.delete(); // 删除临时文件
        }
        DownloadTaskRegistry.getInstance().getRequestMap().remove(id); // 移除缓存中的下载任务
    }

    /**
     * When the repository cannot resume, the download starts over from the stored URL, video id
     * and format id; with no stored record, nothing happens.
     */
    public void resumeDownload(int id) {
        boolean isResume = DownloadRepository.resume(id);
        if (!isResume) { // 无法恢复时重新开始下载
            DownloadItem vo = DownloadQuery.findById(id);
            if (vo != null) {
                startDownload(vo.getUrl(), vo.getVideoId(), vo.getFormatId());
            }
        }
    }

    /**
     * Turns the video id and length into strings for the report, then asks the media scanner to
     * index the finished file at its destination path.
     */
    public void saveCompletedVideo(int downloadId) {
        DownloadItem vo = DownloadQuery.findById(downloadId);
        if (vo != null) {
            reportVideo(vo.getVideoId() + "", vo.getTitle(), vo.getVideoLength() + "", vo.getChannelId(), vo.getChannelName());
            AppUtils.scanMediaFile(FireEntApplication.instance, getFilePath(vo));
        }
    }

    /**
     * A null builder means nothing starts. Otherwise this object is registered for start, pause,
     * progress and cancel events and is passed to start as the completion and error listener.
     */
    public void startDownload(String url, String videoId, String formatId) {
        Log.e("mamz", "DownloadStateListener prepareDownload: videoId:" + videoId + " formatId:" + formatId + " url=" + url);
        DownloadRequestBuilder task = DownloadRepository.download(url, videoId, formatId);
        if (task != null) {
            task.build().setOnStartOrResumeListener(this).setOnPauseListener(this).setOnProgressListener(this).setOnCancelListener(this).start(this);
        }
    }
}
