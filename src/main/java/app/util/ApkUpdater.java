/*
 * Shows an upgrade dialog and, on confirmation, downloads the new APK with DownloadManager while
 * showing percent progress in the dialog, then optionally installs it. showUpdateDialog fills
 * static view fields shared by every instance. Its OK button creates an ApkUpdater that asks for
 * storage permission, and a grant leads to startDownload. startDownload enqueues the request,
 * creates a main-looper Handler, and registers a DownloadProgressObserver on the downloads
 * provider plus a completion receiver. The observer posts each computed percentage to the handler,
 * which calls updateView. The completion broadcast runs checkStatus, whose success and failure
 * paths call resetState to unregister listeners and re-enable the buttons.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sd.huolient.R;

import app.session.AppSession;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

public class ApkUpdater {

    private boolean downloading = false;
    private boolean receiverRegistered = false;
    private long downloadId;
    /**
     * Set by startDownload and read only when checkStatus sees STATUS_SUCCESSFUL.
     */
    private boolean installAfterDownload;

    /**
     * Static, so one DownloadManager is shared by all instances; it is created on the first
     * startDownload.
     */
    private static DownloadManager downloadManager;
    /**
     * These views are static and set by showUpdateDialog. updateView and resetState touch
     * whichever dialog was shown last, even from an updater started by an earlier dialog.
     */
    private static TextView contentText;
    private static View okButton;
    private static TextView cancelButton;
    private static ProgressBar progressBar;
    private Context context;
    private String fileName;
    private String filePath;
    /**
     * Built by DownloadProgressObserver's constructor to filter on this download's id; checkStatus
     * reuses it, so it is null until startDownload has created the observer.
     */
    private DownloadManager.Query query;
    /**
     * Latest cursor opened by the observer; resetState closes it if it is still open and clears
     * it.
     */
    private Cursor cursor;
    /**
     * Last percentage computed by the observer; checkStatus forces it to 100 on success.
     */
    private int progress;
    private String apkUrl;
    private String saveDir;
    /**
     * Created in startDownload on the main looper and cleared by resetState, which also drops
     * queued progress messages.
     */
    private Handler handler;
    private DownloadProgressObserver progressObserver;
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadBroadcast(ApkUpdater.this);
        }
    };

    public ApkUpdater(Context context, String apkUrl, String fileName, String saveDir) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.fileName = fileName;
        this.saveDir = saveDir;
    }

    public static Handler getHandler(ApkUpdater apkUpdater) {
        return apkUpdater.handler;
    }

    public static DownloadManager.Query getQuery(ApkUpdater apkUpdater) {
        return apkUpdater.query;
    }

    public static DownloadManager.Query setQuery(ApkUpdater apkUpdater, DownloadManager.Query query) {
        apkUpdater.query = query;
        return query;
    }

    public static Cursor getCursor(ApkUpdater apkUpdater) {
        return apkUpdater.cursor;
    }

    public static Cursor setCursor(ApkUpdater apkUpdater, Cursor cursor) {
        apkUpdater.cursor = cursor;
        return cursor;
    }

    public static DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public static int getProgress(ApkUpdater apkUpdater) {
        return apkUpdater.progress;
    }

    public static int setProgress(ApkUpdater apkUpdater, int progress) {
        apkUpdater.progress = progress;
        return progress;
    }

    /**
     * Entry point for handler messages: the message's what field carries the percentage.
     */
    public static void handleProgress(ApkUpdater apkUpdater, int progress) {
        apkUpdater.updateView(progress);
    }

    public static void onDownloadBroadcast(ApkUpdater apkUpdater) {
        apkUpdater.checkStatus();
    }

    private void checkStatus() {
        // Relies on query from the observer, so startDownload must have run before a completion
        // broadcast arrives.
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

            switch (status) {
                //下载暂停
                case DownloadManager.STATUS_PAUSED:
                    // PAUSED and PENDING only clear the downloading flag; the receiver and
                    // observer stay registered for later updates.
                    downloading = false;
                    break;
                case DownloadManager.STATUS_PENDING:
                    downloading = false;
                    AppToast.showLongBottom("下载延迟");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    //正在下载
                    AppToast.showLongBottom("正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    resetState();

                    // Forced to 100 so updateView takes its completed branch even if the last
                    // observed percentage was lower.
                    progress = 100;

                    updateView(progress);

                    if (installAfterDownload) {
                        installApk();
                    }

                    AppToast.showLongBottom("下载完成");
                    break;
                case DownloadManager.STATUS_FAILED:
                    AppToast.showLongBottom("下载失败");
                    resetState();
                    break;
            }
        }
        cursor.close();
    }

    private void resetState() {
        downloading = false;
        // The guard matters because unregistering a receiver that isn't registered throws
        // IllegalArgumentException.
        if (receiverRegistered) {
            context.unregisterReceiver(completeReceiver);
        }
        context.getContentResolver()
                .unregisterContentObserver(progressObserver);

        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            cursor = null;
        }

        if (okButton != null) {
            okButton.setEnabled(true);
        }
        if (cancelButton != null) {
            cancelButton.setEnabled(true);
        }

        if (handler != null) {
            // Drops any progress messages still queued; the handler is then nulled and
            // startDownload must create a new one.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void installApk() {
        grantFilePermission(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri contentUri;
        File apkFile = new File(filePath);
        //版本在7.0以上是不能直接通过uri访问的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(context, "com.s4.huolient.filesprovider", apkFile);
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            contentUri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Called once per permission result. A grant starts the download; a denial re-enables both
     * buttons that the OK click disabled, so the user can retry or leave.
     */
    private void onPermissionResult(int notificationVisibility, boolean
            installAfterDownload, Permission permission) throws Exception {
        if (permission.granted) {
            startDownload(notificationVisibility, installAfterDownload);
        } else {
            if (okButton != null) {
                okButton.setEnabled(true);
            }
            if (cancelButton != null) {
                cancelButton.setEnabled(true);
            }
        }
    }

    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void finishActivity(Activity activity, View view) {
        activity.finish();
    }

    /**
     * 授予文件读取权限
     */
    private void grantFilePermission(String path) {
        File file = new File(path);
        // The false argument makes the file world-readable; a failure is only logged and
        // installation still proceeds.
        if (!file.setReadable(true, false)) {
            Log.w("mamz", "setReadable failed: " + path);
        }
    }

    /**
     * Each call rebinds the static view fields. With forceUpdate the close button is hidden, the
     * dialog can't be cancelled and the cancel button finishes the activity; otherwise the cancel
     * button opens the APK URL with ACTION_VIEW.
     */
    public static void showUpdateDialog(Activity activity, boolean forceUpdate, String vername, String content) {
        Dialog dialog = new Dialog(activity, R.style.BottomPopupDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_upgrade, null);
        cancelButton = view.findViewById(R.id.cancel);
        okButton = view.findViewById(R.id.ok);
        TextView title = view.findViewById(R.id.title);
        View closeButton = view.findViewById(R.id.close);
        if (forceUpdate) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setOnClickListener(dialogView -> dismissDialog(dialog, dialogView));
        }
        contentText = view.findViewById(R.id.content);
        progressBar = view.findViewById(R.id.pb_progressbar);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        // Both buttons stay disabled until a permission denial or resetState enables them again.
        okButton.setOnClickListener(dialogView -> {
            progressBar.setVisibility(View.VISIBLE);
            contentText.setGravity(Gravity.CENTER);
            contentText.setText("下载中");
            cancelButton.setEnabled(false);
            okButton.setEnabled(false);

            // The URL is read from the session config at click time, and the file name is derived
            // from that URL.
            String apkUrl = AppSession.getConfig(activity).getNew_apk_url();
            String fileName = AppUtils.extractFileNameFromUrl(apkUrl);
            progressBar.setProgress(0);

            ApkUpdater updater = new ApkUpdater(activity, apkUrl, fileName,
                    StoragePaths.APP_DIR);
            // 0 is Request.VISIBILITY_VISIBLE; true makes checkStatus install the APK after a
            // successful download.
            updater.requestPermissionAndDownload(0, true);
        });

        title.setText("发现新版本 V" + vername);
        contentText.setText("更新日志：\n" + content);

        if (forceUpdate) {
            cancelButton.setText("退出");
            dialog.setCancelable(false);
            cancelButton.setOnClickListener(
                    new FinishClickListener(activity)
            );
        } else {
            cancelButton.setText("手动升级");
            dialog.setCancelable(true);
            cancelButton.setOnClickListener((dialogView -> {
                dialog.dismiss();
                Uri uri = Uri.parse(AppSession.getConfig(activity).getNew_apk_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }));
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Does nothing until showUpdateDialog has set contentText. Below 100 it shows the percentage,
     * e.g. 42 gives "下载中42%"; 100 or more shows the completed text.
     */
    private void updateView(int progress) {
        Log.e("mamz", "updateView progress=" + progress);

        if (contentText != null) {
            progressBar.setProgress(progress);
            if (progress < 100) {
                contentText.setText("下载中" + progress + "%");
            } else {
                contentText.setText("下载完成");
            }
        }
    }

    public void startDownload(int notificationVisibility, boolean installAfterDownload) {
        this.installAfterDownload = installAfterDownload;
        Uri uri = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(false);
        //设置通知栏的顯示
        request.setNotificationVisibility(notificationVisibility);
        request.setVisibleInDownloadsUi(true);
        //定位下載的文件路徑
        File dest = new File(saveDir, fileName);
        request.setDestinationUri(Uri.fromFile(dest));
        filePath = dest.getAbsolutePath();
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(request);
        }

        // The handler must exist before the observer is built, because the observer's constructor
        // passes getHandler to ContentObserver.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ApkUpdater.handleProgress(ApkUpdater.this, msg.what);
            }
        };
        // Constructing the observer also sets the outer query field to filter on downloadId.
        progressObserver = new DownloadProgressObserver(downloadId);

        //观察文件的下载进度
        context.getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/"), true,
                progressObserver
        );

        // The flag prevents a second registration if startDownload runs again on the same
        // instance.
        if (!receiverRegistered) {
            context.registerReceiver(completeReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
        }
        AppToast.showLongBottom("开始下载");
    }

    public void requestPermissionAndDownload(int notificationVisibility, boolean installAfterDownload) {
        // The context must be a FragmentActivity; any other context fails this cast with
        // ClassCastException.
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) context);
        rxPermissions
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permission -> onPermissionResult(notificationVisibility, installAfterDownload, permission));
    }

    public class DownloadProgressObserver extends ContentObserver {

        public DownloadProgressObserver(long downloadId) {
            // ContentObserver delivers onChange through this handler, so callbacks run on the main
            // looper.
            super(ApkUpdater.getHandler(ApkUpdater.this));
            query = new DownloadManager.Query().setFilterById(downloadId);
        }

        @SuppressLint("NewApi")
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Stored in the outer cursor field so resetState can close it if a download ends
            // mid-query.
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytes_total = cursor.getInt(cursor.getColumnIndex(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // E.g. 3,000,000 of 12,000,000 bytes gives 0.25 * 100 = 25. An unknown total
                // (reported as -1) or zero gives 0 instead of dividing by zero.
                progress = bytes_total > 0 ? (int) (((float) bytes_downloaded) / ((float) bytes_total) * 100) : 0;

                Log.e("mamz", "progress=" + progress);
                Log.e("mamz", "bytes_downloaded=" + bytes_downloaded);
                Log.e("mamz", "bytes_total=" + bytes_total);
                Log.e("mamz", "(float) bytes_downloaded=" + (float) bytes_downloaded);
                Log.e("mamz", "(float) bytes_total=" + (float) bytes_total);
                Log.e("mamz", "((float) bytes_downloaded) / ((float) bytes_total)=" + (((float) bytes_downloaded) / ((float) bytes_total)));

                cursor.close();
                // The percentage travels as the message's what value to handleProgress and
                // updateView.
                getHandler(ApkUpdater.this).sendEmptyMessage(progress);
            } else if (cursor != null) {
                cursor.close();
            }
        }

    }
}
