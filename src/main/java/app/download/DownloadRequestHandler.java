/*
 * Fetches the download URL for a video and format on the main looper, retrying after five seconds
 * when it gets none. sendRequest posts an immediate message and sendRequestDelayed a delayed one,
 * each carrying the video id and format id. handleMessage turns a message into a network request,
 * and a request that succeeds hands its URL to DownloadManager2.startDownload.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sd.huolient.FireEntApplication;
import com.sd.huolient.beans.YouDownloadInfoBean;

import app.network.ApiService2;
import app.network.LoadingObserver;

public class DownloadRequestHandler extends Handler {

    public DownloadRequestHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * A null bean or empty URL is a miss and schedules a retry, as does a failure with a
     * throwable. A failure whose throwable is null is only logged and is not retried.
     */
    public void requestDownloadUrl(String videoId, String formatId) {
        FireEntApplication application = FireEntApplication.instance;
        ApiService2.requestDownloadInfo(application, videoId, formatId, new LoadingObserver<YouDownloadInfoBean>(application) {
            @Override
            public void onSuccess(YouDownloadInfoBean bean) {
                if (bean != null && !TextUtils.isEmpty(bean.getUrl())) {
                    // 请求成功 进行正式的任务下载
                    DownloadManager2.getInstance().startDownload(bean.getUrl(), videoId, formatId);
                } else {
                    // 未获取到下载地址，延迟重试
                    DownloadRequestHandler.this.sendRequestDelayed(videoId, formatId);
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                if (e != null) {
                    // 重试逻辑 请求
                    DownloadRequestHandler.this.sendRequestDelayed(videoId, formatId);
                }
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }
        });
    }

    // 立即发送
    public void sendRequest(String videoId, String formatId) {
        // Removes queued messages keyed by this download's id, then posts an immediate message
        // whose code is 1.
        removeMessages(DownloadManager2.getInstance().getDownloadId(videoId, formatId));
        sendMessage(obtainMessage(1, new String[]{videoId, formatId}));
        Log.e("mamz", "sendRequestMessage: videoId:" + videoId + " formatId:" + formatId);
    }

    // 重试逻辑
    public void sendRequestDelayed(String videoId, String formatId) {
        // The download id is the message code, so removeMessages drops an earlier retry for the
        // same download and each id has at most one delayed retry queued.
        final int downloadId = DownloadManager2.getInstance().getDownloadId(videoId, formatId);
        removeMessages(downloadId);
        sendMessageDelayed(obtainMessage(downloadId, new String[]{videoId, formatId}), 5 * 1000L);
        Log.e("mamz", "sendRequestMessageDelayed: videoId:" + videoId + " formatId:" + formatId);
    }

    @Override
    public void handleMessage(Message msg) {
        // Both send methods build obj as a two-element array: video id first, format id second.
        final String[] params = (String[]) msg.obj;
        requestDownloadUrl(params[0], params[1]);
    }
}
