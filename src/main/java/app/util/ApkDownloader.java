/*
 * Downloads an APK through the system DownloadManager as soon as an instance is constructed, and
 * installs it once a completion broadcast reports success. The constructor stores the context and
 * calls startDownload. startDownload builds the request, records the destination path and the
 * enqueued id, and registers completeReceiver for ACTION_DOWNLOAD_COMPLETE. On each broadcast,
 * checkStatus queries that id and shows a toast for its status. On success or failure it
 * unregisters the receiver; on success it also hands filePath to installApk, which opens the
 * package installer with a file or content URI depending on the API level.
 */
package app.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

public class ApkDownloader {

    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue. It stays 0 if the DownloadManager service is unavailable, and
     * checkStatus filters its query by it.
     */
    private long downloadId;
    private String filePath;
    private String fileName;
    private Context context;
    /**
     * The broadcast's own download id is not read. checkStatus re-queries this instance's
     * downloadId instead, so completions of other downloads also trigger a query.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleDownloadBroadcast(ApkDownloader.this);
        }
    };

    public ApkDownloader(Context context, String url, String filename) {
        this.context = context;
        this.fileName = filename;

        startDownload(url, filename);
    }

    public static void handleDownloadBroadcast(ApkDownloader apkDownloader) {
        apkDownloader.checkStatus();
    }

    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // If no row matches the id, no toast is shown and the receiver stays registered.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PENDING:
                    AppToast.showLongBottom("下载延迟");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    //正在下载
                    AppToast.showLongBottom("正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    AppToast.showLongBottom("下载完成");
                    // Unregistering before installApk means later completion broadcasts no longer
                    // reach this instance.
                    context.unregisterReceiver(completeReceiver);
                    installApk();
                    break;
                case DownloadManager.STATUS_FAILED:
                    AppToast.showLongBottom("下载失败");
                    context.unregisterReceiver(completeReceiver);
                    break;
                case DownloadManager.STATUS_PAUSED:
                    AppToast.showLongBottom("开始下载");
                    Toast.makeText(context, "下载暂停", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
        cursor.close();
    }

    private void installApk() {
        grantFilePermission(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        File apkFile;
        //版本在7.0以上是不能直接通过uri访问的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkFile = new File(filePath);
            data = FileProvider.getUriForFile(context, "com.s4.huolient.filesprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
        } else {
            data = Uri.fromFile(new File(filePath));
            intent.setDataAndType(data, "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * 授予文件读取权限
     */
    private void grantFilePermission(String path) {
        File file = new File(path);
        // The false argument grants read access to every user, not just the owner; the boolean
        // result is ignored here.
        file.setReadable(true, false);
    }

    public void startDownload(String url, String name) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(false);
        //设置通知栏的顯示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        //定位下載的文件路徑
        final File file = new File(Environment.getExternalStorageDirectory() + "/" + StoragePaths.APP_DIR_NAME, name);
        request.setDestinationUri(Uri.fromFile(file));
        filePath = file.getAbsolutePath();
        // The manager is fetched lazily, so repeated startDownload calls on one instance reuse it.
        if (downloadManager == null)
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(request);
        }
        // Registered even when enqueue was skipped, so checkStatus may later query an id of 0.
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppToast.showLongBottom("开始下载");

    }

}
