/*
 * Lists the download tasks that are not yet finished, each with progress, size and a status
 * button, under a header with a pause-all or start-all button and a clear button. Whenever the
 * fragment is reported visible, loadTasks refills the shared tasks list from DownloadQuery,
 * skipping tasks whose downloaded bytes reach their total and tasks with no video id. Each row
 * reads live status and progress from DownloadManager2 when it is bound, and its button plays,
 * pauses, resumes or starts the task. RxBus "download_state" and "download_progress" events rebind
 * every row and refresh the header on the UI thread. The subscription starts in onCreateView and
 * ends in onDestroyView.
 */
package com.sd.huolient.longvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.rxbus.RxBus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.messageui.activity.PlayerActivity;

import app.download.DownloadInfo;
import app.download.DownloadManager2;
import app.util.AppUtils;
import com.downloader.Progress;
import com.downloader.DownloadRepository;
import com.downloader.Status;
import com.downloader.DownloadItem;
import com.downloader.DownloadQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 正在下载列表
 */
public class DownloadingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Header label and icon; updateHeaderState switches them between the pause-all and start-all
     * forms.
     */
    private TextView operationText;
    private ImageView operationIcon;
    /**
     * Cached after the first inflate; onCreateView returns it again instead of inflating, so the
     * view fields stay valid across view recreation.
     */
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Null until onCreateView runs; updateHeaderState returns early while it is null, which lets
     * loadTasks run before the views exist.
     */
    private View headerView;

    /**
     * The adapter is given this same list instance, so any change here only shows in the rows
     * after a notify call on the adapter.
     */
    private List<DownloadItem> tasks = new ArrayList<>();
    /**
     * Null until onCreateView creates it, which is why loadTasks checks it before notifying.
     */
    private TaskAdapter adapter;

    public class TaskAdapter extends BaseQuickAdapter<DownloadItem, BaseViewHolder> {

        public TaskAdapter() {
            // The adapter's data is the fragment's own tasks list, not a copy made here.
            super(R.layout.layout_downloading_list_item, tasks);
            // Shown by the adapter while tasks is empty.
            setEmptyView(AppUtils.createCenteredTextView(DownloadingFragment.this.getContext(), "当前无任务"));
        }

        private void showRemoveDialog(DownloadItem item, int position, View v) {
            new android.app.AlertDialog.Builder(getActivity())
                    .setMessage(R.string.download_remove_task_waring)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index is looked up again when OK is pressed, so the row removed
                            // is wherever the item now sits; if the item has already left the list
                            // (-1), nothing is deleted.
                            int index = tasks.indexOf(item);
                            if (index >= 0) {
                                // The download is deleted before the row leaves the list.
                                DownloadManager2.getInstance().deleteDownload(item.getId());
                                tasks.remove(index);
                                adapter.notifyItemRemoved(index);
                                // Hides the header when this was the last task, or relabels it for
                                // the tasks that remain.
                                updateHeaderState();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();

        }

        /**
         * An existing file at the task's path wins over any status and opens PlayerActivity with
         * the path as the "url" extra. Otherwise RUNNING pauses, PAUSED or FAILED resumes, and
         * CANCELLED or UNKNOWN starts a fresh download from url, video id and format id.
         * PREPARING, QUEUED and COMPLETED do nothing.
         */
        private void onStatusClick(DownloadItem item, View v) {
            String path = DownloadManager2.getFilePath(item);
            File file = new File(path);
            if (file.exists()) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("url", path);
                startActivity(intent);
                return;
            }

            Status status = DownloadManager2.getInstance().getDownloadInfo(item.getId()).getStatus();
            switch (status) {
                case CANCELLED:
                    DownloadManager2.getInstance().startDownload(item.getUrl(), item.getVideoId(), item.getFormatId());
                    break;
                case RUNNING:
                    pauseTask(item.getId());
                    break;
                case PAUSED:
                case FAILED:
                    resumeTask(item.getId());
                    break;
                case UNKNOWN:
                    DownloadManager2.getInstance().startDownload(item.getUrl(), item.getVideoId(), item.getFormatId());
                    break;
            }
        }

        @Override
        public void convert(BaseViewHolder helper, DownloadItem item) {
            ImageView coverView = helper.getView(R.id.pic);
            TextView nameView = helper.getView(R.id.download_name);
            TextView sizeView = helper.getView(R.id.download_size);
            TextView statusView = helper.getView(R.id.download_status);
            ProgressBar progressBar = helper.getView(R.id.progressBar);
            View removeView = helper.getView(R.id.download_close);

            // A maximum of 100 makes the bar a percentage.
            progressBar.setMax(100);
            progressBar.setProgress(0);

            // Loads the stored thumbnail, with a cover URL built from the video id as the fallback
            // image.
            AppUtils.loadImageWithPlaceholder(mContext, item.getThumb(),
                    AppUtils.buildYouPicCoverUrl(mContext, item.getVideoId()),
                    coverView);

            // Position is captured when the row is bound and passed to showRemoveDialog.
            final int position = helper.getAdapterPosition();

            removeView.setOnClickListener(v -> showRemoveDialog(item, position, v));
            statusView.setOnClickListener(v -> onStatusClick(item, v));
            nameView.setText(item.getFileName());

            // Live progress from DownloadManager2 is preferred over the bytes stored in the item.
            // Example: currentBytes 52428800 of totalBytes 104857600 shows "100.0MB" and a bar at
            // 50.
            Progress progress = DownloadManager2.getInstance().getDownloadInfo(item.getId()).getProgress();
            if (progress != null) {
                sizeView.setText(String.format(
                        Locale.US, "%.1fMB", progress.totalBytes / (1024.0f * 1024)));
                progressBar.setProgress((int) ((float) progress.currentBytes / progress.totalBytes * 100.0f));
            } else if (item.getTotalBytes() == 0) {
                sizeView.setText(R.string.download_unknown);
                progressBar.setProgress(0);
            } else {
                sizeView.setText(String.format(
                        Locale.US, "%.1fMB", item.getTotalBytes() / (1024.0f * 1024)));
                // Example: 3145728 downloaded of 12582912 stored gives 0.25 × 100, so the bar
                // shows 25 and the size reads "12.0MB".
                progressBar.setProgress((int) ((float) item.getDownloadedBytes() / item.getTotalBytes() * 100.0f));
            }

            String path = DownloadManager2.getFilePath(item);
            File file = new File(path);
            // Same rule as onStatusClick: an existing file shows 播放 whatever the status.
            if (file.exists()) {
                statusView.setText("播放");
            } else {
                Status status = DownloadManager2.getInstance().getDownloadInfo(item.getId()).getStatus();
                // Each label names the action onStatusClick takes for that status; for example,
                // RUNNING shows the pause label and a click pauses.
                switch (status) {
                    case PREPARING:
                        statusView.setText("准备中");
                        break;
                    case COMPLETED:
                        statusView.setText("播放");
                        break;
                    case FAILED:
                        statusView.setText(R.string.download_retry);
                        break;
                    case RUNNING:
                        statusView.setText(R.string.download_pause);
                        break;
                    case UNKNOWN:
                        statusView.setText(R.string.label_download);
                        break;
                    case QUEUED:
                        statusView.setText(R.string.download_wait);
                        break;
                    case PAUSED:
                        statusView.setText(R.string.download_resume);
                        break;
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Drives the header: true shows pause-all, false shows start-all. An empty list returns true
     * because the loop never runs. Example: one RUNNING and one PAUSED task returns false.
     */
    private boolean allTasksActive() {
        // true when every task is completed, running or queued
        for (DownloadItem task : tasks) {
            DownloadInfo detail = DownloadManager2.getInstance().getDownloadInfo(task.getId());
            if (detail.getStatus() == Status.COMPLETED ||
                    detail.getStatus() == Status.RUNNING ||
                    detail.getStatus() == Status.QUEUED) {
                continue;
            }
            return false;
        }
        return true;
    }

    private boolean isVideo(DownloadItem model) {
        // The check is a case-sensitive suffix match on ".mp4" only.
        return model.getFileName().endsWith(".mp4");
    }

    private void refreshList() {
        updateHeaderState();
        // Rebinding every row makes convert re-read each task's status and progress.
        adapter.notifyDataSetChanged();
    }

    private void refreshOnUiThread() {
        // Views must be touched on the main thread, so bus events are posted there before the list
        // is refreshed.
        getActivity().runOnUiThread(() -> refreshList());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views already exist; only the bus needs registering again, since onDestroyView
        // unregistered it.
        if (rootView != null) {
            subscribeBus();
            return rootView;
        }
        Context context = getContext();
        rootView = inflater.inflate(R.layout.fragment_downloading, container, false);
        headerView = rootView.findViewById(R.id.download_header);
        operationText = rootView.findViewById(R.id.download_operation_text);
        operationIcon = rootView.findViewById(R.id.download_operation_icon);
        recyclerView = rootView.findViewById(R.id.download_recycler_view);

        rootView.findViewById(R.id.download_operation).setOnClickListener(this);
        rootView.findViewById(R.id.download_clear).setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // tasks may already have been filled by loadTasks before this adapter exists.
        recyclerView.setAdapter(adapter = new TaskAdapter());

        // Syncs the header with any tasks loaded before the views existed.
        updateHeaderState();

        subscribeBus();

        return rootView;
    }

    private void pauseTask(int downloadId) {
        // Pauses through DownloadRepository directly by id, not through DownloadManager2.
        DownloadRepository.pause(downloadId);
    }

    private void loadTasks() {
        // The list's contents are replaced, not merged, so a task gone from storage drops out.
        List<DownloadItem> allTasks = DownloadQuery.findAll();
        tasks.clear();
        for (DownloadItem task : allTasks) {
            // 排除无效任务; a finished one is in the Downloaded tab, one still preparing has no URL yet
            if (task.getTotalBytes() > 0 && task.getDownloadedBytes() >= task.getTotalBytes()
                    || TextUtils.isEmpty(task.getVideoId())) {
                continue;
            }

            tasks.add(task);
        }
        updateHeaderState();
        // setUserVisibleHint can fire before onCreateView, when no adapter exists yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void resumeTask(int downloadId) {
        // Row-level resume also calls DownloadRepository, while the header's start-all goes
        // through DownloadManager2.resumeDownload.
        DownloadRepository.resume(downloadId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with subscribeBus, so no refresh runs while the fragment has no view.
        unsubscribeBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared list the adapter also holds.
        tasks.clear();
        tasks = null;
    }

    private void unsubscribeBus() {
        RxBus.getDefault().unregister(this);
    }

    private void updateHeaderState() {
        // Before onCreateView there are no header views to update.
        if (headerView == null) {
            return;
        }
        if (tasks.size() > 0) {
            // Visibility is read before it is set, so unchanged state leads to no call.
            if (headerView.getVisibility() != View.VISIBLE) {
                headerView.setVisibility(View.VISIBLE);
            }
            if (allTasksActive()) {
                operationIcon.setImageResource(R.mipmap.list_icon_pause);
                operationText.setText(R.string.download_pause_all);
            } else {
                operationIcon.setImageResource(R.mipmap.list_icon_download);
                operationText.setText(R.string.download_start_all);
            }
        } else {
            if (headerView.getVisibility() == View.VISIBLE) {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The action matches the header label from allTasksActive. Pause-all pauses only RUNNING
        // and QUEUED tasks. Start-all starts UNKNOWN tasks fresh and resumes PAUSED, FAILED and
        // CANCELLED ones. This handler does not refresh the rows or the header itself.
        if (R.id.download_operation == id) {
            if (allTasksActive()) {
                // 暂停下载
                for (final DownloadItem task : tasks) {
                    DownloadInfo detail = DownloadManager2.getInstance().getDownloadInfo(task.getId());
                    Status status = detail.getStatus();
                    if (status == Status.RUNNING || status == Status.QUEUED) {
                        DownloadRepository.pause(task.getId());
                    }
                }
            } else {
                // 开始下载
                for (final DownloadItem task : tasks) {
                    DownloadInfo detail = DownloadManager2.getInstance().getDownloadInfo(task.getId());
                    Status status = detail.getStatus();
                    if (status == Status.UNKNOWN) {
                        DownloadManager2.getInstance().startDownload(task.getUrl(), task.getVideoId(), task.getFormatId());
                    } else if (status == Status.PAUSED || status == Status.FAILED || status == Status.CANCELLED) {
                        DownloadManager2.getInstance().resumeDownload(task.getId());
                    }
                }
            }
        } else if (R.id.download_clear == id) {
            // 清空任务
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.download_clear_task_waring)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Every download is deleted before the shared list is emptied.
                            for (DownloadItem task : tasks) {
                                DownloadManager2.getInstance().deleteDownload(task.getId());
                            }
                            tasks.clear();
                            // notifyDataSetChanged is needed because the adapter reads the list
                            // that was just cleared.
                            adapter.notifyDataSetChanged();
                            updateHeaderState();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloading each time the fragment is reported visible means tasks finished elsewhere drop
        // out of the list.
        if (isVisibleToUser) {
            loadTasks();
        }
    }

    public void subscribeBus() {
        // Registered with this fragment as the subscriber, so unregister(this) in unsubscribeBus
        // removes both topics at once.
        RxBus.getDefault().subscribe(this, "download_state", new RxBus.Callback<DownloadInfo>() {
            @Override public void onEvent(DownloadInfo info) {
                // status changed, refresh list
                refreshOnUiThread();
            }
        });

        // Progress ticks trigger the same full refresh as status changes, rebinding all rows and
        // the header.
        RxBus.getDefault().subscribe(this, "download_progress", new RxBus.Callback<DownloadInfo>() {
            @Override
            public void onEvent(DownloadInfo obj) {
                refreshOnUiThread();
            }
        });
    }
}
