/*
 * Shows finished downloads in a two-column grid, lets the user play one in PlayerActivity, and
 * deletes one or several of them through DownloadManager2. The fragment's downloads list is the
 * single data source: loadDownloads refills it whenever the page becomes visible, and
 * DownloadAdapter is built on that same list instance, so a removal shows up in the grid once the
 * adapter is notified. An edit mode, entered from the download_manager view and left through
 * isCancelled or after a batch delete, swaps the header for the footer and gives the adapter a
 * selectionStates list whose indexes must match downloads. Static accessor methods at the end let
 * the adapter, view holder and dialog listeners read and change the fragment's private state.
 */
package com.sd.huolient.longvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.messageui.activity.PlayerActivity;

import com.downloader.DownloadItem;
import com.downloader.DownloadQuery;
import app.download.Cancellable;
import app.download.DownloadManager2;
import app.util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DownloadedFragment extends BaseFragment implements View.OnClickListener, Cancellable {

    /**
     * Single list shared with the adapter, which receives this same instance in its constructor;
     * it is cleared and refilled in place rather than replaced, so the adapter keeps seeing
     * current data.
     */
    private List<DownloadItem> downloads = new ArrayList<>();
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * True while in edit mode; convert, the click handlers and getSelectedDownloads all branch on
     * it, and the adapter's selectionStates is non-null only while it is true.
     */
    private boolean editing;
    /**
     * Shown outside edit mode, and only when downloads is non-empty.
     */
    private View headerView;
    /**
     * Visible only during edit mode.
     */
    private View footerView;
    private TextView summaryView;
    /**
     * Select-all toggle whose label the adapter keeps in step with the current selection.
     */
    private TextView selectButton;
    private View placeholderView;

    private DownloadAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the view built on an earlier call, so views, listeners and the adapter are
        // created only once per fragment instance and survive being detached and reattached.
        if (rootView != null) {
            return rootView;
        }
        Context context = getContext();
        rootView = inflater.inflate(R.layout.fragment_downloaded, container, false);

        headerView = rootView.findViewById(R.id.download_header);
        footerView = rootView.findViewById(R.id.download_footer);
        summaryView = (TextView) rootView.findViewById(R.id.download_summary);
        selectButton = (TextView) rootView.findViewById(R.id.download_select);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.download_recycler_view);
        selectButton.setOnClickListener(this);
        rootView.findViewById(R.id.download_delete).setOnClickListener(this);
        rootView.findViewById(R.id.download_manager).setOnClickListener(this);
        // Two columns, with each download taking one grid cell.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new DownloadAdapter();
        recyclerView.setAdapter(adapter);
        // Fills in the count for whatever downloads already holds, since setUserVisibleHint may
        // have loaded it before the views existed.
        updateSummaryView();
        
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter holds this same list, so clearing it also empties the grid's data.
        downloads.clear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the page becomes visible, which picks up downloads finished while it
        // was hidden; this can run before onCreateView, which is why loadDownloads and
        // updateSummaryView check for missing views.
        if (isVisibleToUser) {
            loadDownloads();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id: download_manager enters edit mode, download_delete
        // asks to delete the selection, and download_select toggles select-all.
        final int id = v.getId();

        if(R.id.download_manager == id){
            startEditing();

        }else if(R.id.download_delete == id){
            confirmDeleteSelected();

        }else if(R.id.download_select == id){
            DownloadAdapter.toggleSelectAllFor(adapter);
        }
    }

    private void confirmDeleteSelected() {

        // Selected items are collected before the dialog opens, so the OK handler deletes exactly
        // this snapshot; outside edit mode the list is empty and only the toast appears.
        final List<DownloadItem> selected = DownloadAdapter.getSelectedDownloadsFor(adapter);
        if (selected.size() == 0) {
            Toast.makeText(getContext(), R.string.download_select_waring, Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.download_delete_waring)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes each item through DownloadManager2 by id, then drops them from
                        // the shared list before leaving edit mode, so the full refresh from
                        // disableSelection draws the shortened list.
                        for (DownloadItem item : selected) {
                            DownloadManager2.getInstance().deleteDownload(item.getId());
                        }
                        downloads(DownloadedFragment.this).removeAll(selected);
                        // enterEditMode calls stopEditing, which clears the selection and shows
                        // the header again; updateSummary then hides the header if nothing is
                        // left.
                        enterEditMode(DownloadedFragment.this);
                        updateSummary(DownloadedFragment.this);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();
    }

    private void startEditing() {
        // Repeated clicks do nothing, so an existing selection is not reset while editing.
        if (editing) {
            return;
        }
        editing = true;
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
        // Builds one false entry per item and redraws every cell, which makes the checkboxes
        // appear.
        DownloadAdapter.enableSelectionFor(adapter);
    }

    @Override
    public boolean isCancelled() {
        // The caller gets true only when this call switched edit mode off, and false when there
        // was nothing to cancel.
        if (editing) {
            stopEditing();
            return true;
        }
        return false;
    }

    private void stopEditing() {
        // The guard keeps disableSelection from running when selectionStates is already null.
        if (!editing) {
            return;
        }
        editing = false;
        headerView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.GONE);
        // Discards the selection list and redraws, so convert hides every checkbox.
        DownloadAdapter.disableSelectionFor(adapter);
    }

    /**
     * Keeps only finished downloads that have both a URL and a cover. Any item with no known size,
     * or with downloadedSize below totalSize, is skipped.
     */
    private void loadDownloads() {
        // The shared list is emptied and refilled in place instead of being replaced, keeping the
        // adapter's reference valid.
        List<DownloadItem> list = DownloadQuery.findAll();

        downloads.clear();

        for (DownloadItem item : list) {
            if (TextUtils.isEmpty(item.getUrl())) {
                continue;
            }
            // For example, totalBytes 1000 with downloadedBytes 999 is skipped as unfinished, and
            // totalBytes 0 is skipped as unknown.
            if (item.getTotalBytes() <= 0 || item.getDownloadedBytes() < item.getTotalBytes()) {
                continue;
            }
            // Items without a video id are dropped as well; convert builds the cover URL from this
            // id.
            if (TextUtils.isEmpty(item.getVideoId())) {
                continue;
            }

            downloads.add(item);
        }

        updateSummaryView();

        if (adapter != null) {
            // While editing, enableSelection rebuilds selectionStates to the new size, all
            // unselected, and redraws; otherwise a plain full refresh is enough.
            if (editing) {
                adapter.enableSelection();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateSummaryView() {
        // Returns early when called before onCreateView has built the views.
        if (summaryView == null) {
            return;
        }


        // 更新总计数
        Resources res = getResources();
        String summary = res.getString(R.string.download_summary, downloads.size());
        summaryView.setText(summary);

        // 更新header view状态
        boolean hasResources = downloads.size() > 0;
        // The header is hidden when the list is empty and shown otherwise; visibility is only
        // changed when it differs from the target.
        if (!hasResources) {
            if (headerView.getVisibility() == View.VISIBLE) {
                headerView.setVisibility(View.GONE);
            }
        } else {
            if (headerView.getVisibility() != View.VISIBLE) {
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up a cell's views and handles its clicks: in edit mode a tap toggles that position's
     * selection, otherwise it plays the local file if present, and the close view asks before
     * deleting that one item.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CheckBox checkBox;
        public ImageView thumbnail;
        public TextView nameView;
        public TextView timeView;
        public TextView sizeView;
        public View closeButton;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.download_checkbox);
            thumbnail = (ImageView) itemView.findViewById(R.id.pic);
            nameView = (TextView) itemView.findViewById(R.id.download_name);
            timeView = (TextView) itemView.findViewById(R.id.download_timestamp);
            sizeView = (TextView) itemView.findViewById(R.id.download_size);
            closeButton = itemView.findViewById(R.id.download_close);
            closeButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Position is read at click time, so it reflects removals made earlier.
            final int position = getAdapterPosition();
            if (v == itemView) {
                if (isEditing(DownloadedFragment.this)) {
                    // 切换选中状态
                    DownloadAdapter.toggleSelectionFor(getAdapter(DownloadedFragment.this), position);
                } else {
                    String path = DownloadManager2.getFilePath(downloads(DownloadedFragment.this).get(position));
                    // A missing file is ignored here without any message.
                    if (new File(path).exists()) {
                        Intent intent = new Intent(getActivity(), PlayerActivity.class);
                        intent.putExtra("url", path);
                        startActivity(intent);
                    }
                }
            } else if (R.id.download_close == v.getId()) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.download_delete_waring)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the position captured when the close view was clicked; the
                                // item is deleted by id, removed from the shared list, and the
                                // grid animates just that removal.
                                DownloadItem item = downloads(DownloadedFragment.this).get(position);
                                DownloadManager2.getInstance().deleteDownload(item.getId());
                                downloads(DownloadedFragment.this).remove(item);
                                getAdapter(DownloadedFragment.this).notifyItemRemoved(position);
                                updateSummary(DownloadedFragment.this);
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
    }

    /**
     * Grid adapter over the fragment's downloads list; in edit mode it keeps selectionStates, one
     * Boolean per item at the same index, and updates the select-all label as selections change.
     */
    public class DownloadAdapter extends BaseQuickAdapter<DownloadItem, BaseViewHolder> {
        /**
         * Null outside edit mode; while editing its size must equal downloads.size(), since
         * convert, getSelectedDownloads and toggleSelection index it by item position.
         */
        private List<Boolean> selectionStates;
        private SimpleDateFormat dateFormat;

        public DownloadAdapter() {
            // Passes the fragment's list itself as the data, so every change to downloads is what
            // the adapter renders after a notify call.
            super(R.layout.layout_downloaded_list_item_old, downloads(DownloadedFragment.this));
            dateFormat = new SimpleDateFormat(getResources().getString(R.string.download_date_format), Locale.CHINA);
            // 设置空 View
            setEmptyView(AppUtils.createCenteredTextView(DownloadedFragment.this.getContext(), "当前无资源"));

            // Whole-cell taps toggle selection in edit mode; otherwise they open PlayerActivity
            // with the local file path under the url extra, or show a toast when the file is gone.
            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                    if (isEditing(DownloadedFragment.this)) {
                        // 切换选中状态
                        DownloadAdapter.toggleSelectionFor(DownloadAdapter.this, position);
                    } else {
                        // 播放视频
                        String path = DownloadManager2.getFilePath(downloads(DownloadedFragment.this).get(position));
                        File file = new File(path);
                        if (file.exists()) {
                            Intent intent = new Intent(getActivity(), PlayerActivity.class);
                            intent.putExtra("url", path);
                            startActivity(intent);
                        } else {
                            showMessage(DownloadedFragment.this, "本地视频不存在");
                        }
                    }
                }
            });
        }

        /**
         * These static forwarders let the fragment reach the adapter's private selection methods
         * through a given adapter instance.
         */
        public static void enableSelectionFor(DownloadAdapter adapter) {
            adapter.enableSelection();
        }

        public static void disableSelectionFor(DownloadAdapter adapter) {
            adapter.disableSelection();
        }

        public static List getSelectedDownloadsFor(DownloadAdapter adapter) {
            return adapter.getSelectedDownloads();
        }

        public static void toggleSelectionFor(DownloadAdapter adapter, int position) {
            adapter.toggleSelection(position);
        }

        public static void toggleSelectAllFor(DownloadAdapter adapter) {
            adapter.toggleSelectAllItems();
        }

        @Override
        public int getItemCount() {
            // The base count reads the fragment list and adds the empty view when that list is empty.
            return super.getItemCount();
        }

        @Override
        public void convert(BaseViewHolder helper, DownloadItem item) {
            CheckBox checkBox = helper.getView(R.id.download_checkbox);
            ImageView thumbnail = helper.getView(R.id.pic);
            TextView nameView = helper.getView(R.id.download_name);
            TextView timeView = helper.getView(R.id.download_timestamp);
            TextView sizeView = helper.getView(R.id.download_size);
            View closeButton = helper.getView(R.id.download_close);

            // The shared list and selectionStates are read by this position rather than through
            // the item argument.
            final int position = helper.getAdapterPosition();

            // Passes the item's thumb and a cover URL built from its video id to AppUtils for the
            // thumbnail view.
            AppUtils.loadImageWithPlaceholder(getFragmentContext(DownloadedFragment.this), item.getThumb(), AppUtils.buildYouPicCoverUrl(getActivityContext(DownloadedFragment.this), item.getVideoId()), thumbnail);

            // 位置在点击时读取，删除其他项后仍然正确
            closeButton.setOnClickListener(v -> showDeleteDialog(helper.getAdapterPosition(), v));

            // Checkboxes are shown and set from selectionStates only in edit mode and hidden
            // otherwise; visibility is changed only when it differs.
            if (isEditing(DownloadedFragment.this)) {
                if (checkBox.getVisibility() != View.VISIBLE) {
                    checkBox.setVisibility(View.VISIBLE);
                }
                checkBox.setChecked(selectionStates.get(position));

            } else {
                if (checkBox.getVisibility() == View.VISIBLE) {
                    checkBox.setVisibility(View.GONE);
                }
            }

            // 文件名、时长、大小
            DownloadItem downloadItem = downloads(DownloadedFragment.this).get(position);
            nameView.setText(downloadItem.getFileName());
            timeView.setText(formatDuration(downloadItem.getVideoLength()));
            // Total bytes divided by 1048576 and shown with one decimal; for example, 157286400
            // bytes shows as 150.0MB.
            sizeView.setText(String.format(Locale.US, "%.1fMB", (float) downloadItem.getTotalBytes() / (1024 * 1024)));
        }

        /**
         * 显示删除视频对话框
         *
         * @param position 操作项位置
         * @param view     是 closeButton
         */
        private void showDeleteDialog(final int position, View view) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.download_delete_waring)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the item and, in edit mode, its selection entry at the same
                            // index, so later entries shift down together with their items and
                            // stay aligned.
                            DownloadItem item = downloads(DownloadedFragment.this).get(position);
                            DownloadManager2.getInstance().deleteDownload(item.getId());
                            downloads(DownloadedFragment.this).remove(item);
                            if (selectionStates != null) {
                                selectionStates.remove(position);
                            }
                            // notifyItemRemoved animates one cell instead of redrawing the whole
                            // grid; the summary count and header are refreshed afterwards.
                            getAdapter(DownloadedFragment.this).notifyItemRemoved(position);
                            updateSummary(DownloadedFragment.this);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            dialog.show();
        }

        /**
         * Builds one false entry per current item. A single delete drops its entry and a reload
         * while editing builds the entries again, so the indexes keep matching downloads.
         */
        private void enableSelection() {
            final int size = downloads(DownloadedFragment.this).size();
            // Every rebuild starts with all items unselected, so the label is reset to select-all.
            selectionStates = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                selectionStates.add(false);
            }
            selectButton.setText(R.string.label_select_all);
            notifyDataSetChanged();
        }


        private void disableSelection() {
            // Must only run in edit mode, since selectionStates is null otherwise; the guard in
            // stopEditing ensures that.
            selectionStates.clear();
            selectionStates = null;
            notifyDataSetChanged();
        }


        /**
         * Treats the value as seconds and splits it into hours, minutes and seconds, dropping
         * leading zero parts: 3725 gives 5 seconds and 62 minutes, split into 1 and 2, so
         * "1:02:05"; 125 gives "2:05"; 45 gives "45".
         */
        private String formatDuration(long duration) {
            StringBuilder sb = new StringBuilder();

            long seconds = duration % 60;
            duration /= 60;
            long minute = duration / 60;
            duration %= 60;

            if (minute > 0) {
                sb.append(minute);
                sb.append(':');
                sb.append(String.format("%02d", duration));
                sb.append(':');
                sb.append(String.format("%02d", seconds));
            } else if (duration > 0) {
                sb.append(duration);
                sb.append(':');
                sb.append(String.format("%02d", seconds));
            } else {
                sb.append(seconds);
            }

            return sb.toString();
        }


        private List<DownloadItem> getSelectedDownloads() {
            // Outside edit mode there is no selection list, so an empty list is returned and
            // confirmDeleteSelected only shows a toast.
            if (!isEditing(DownloadedFragment.this)) {
                return new ArrayList<>();
            }

            List<DownloadItem> selectedDownloads = new ArrayList<>();
            final int size = downloads(DownloadedFragment.this).size();
            // Walks downloads and selectionStates by the same index, which relies on both having
            // the same size.
            for (int i = 0; i < size; i++) {
                if (selectionStates.get(i)) {
                    selectedDownloads.add(downloads(DownloadedFragment.this).get(i));
                }
            }

            return selectedDownloads;
        }


        private boolean isAllSelected() {
            // An empty selection list counts as all selected.
            for (boolean b : selectionStates) {
                if (!b) return false;
            }
            return true;
        }


        private void toggleSelectAllItems() {
            // Selects everything unless all items are already selected, in which case it clears
            // them all; for example, [true, false] becomes [true, true] and the label switches to
            // select-none.
            final boolean selected = !isAllSelected();
            Collections.fill(selectionStates, selected);
            if (selected) {
                selectButton.setText(R.string.label_select_none);
            } else {
                selectButton.setText(R.string.label_select_all);
            }
            notifyDataSetChanged();
        }


        private void toggleSelection(int position) {
            // Rejects negative positions such as RecyclerView's NO_POSITION, which
            // getAdapterPosition returns for a cell that is no longer bound.
            if (position < 0 || position >= getItemCount()) {
                return;
            }

            selectionStates.set(position, !selectionStates.get(position));
            // Redraws only that cell, then checks whether the label must change.
            notifyItemChanged(position);
            updateSelectAllLabel();
        }


        private void updateSelectAllLabel() {
            // The label offers select-none once every item is selected and select-all otherwise,
            // so selecting the last unselected item flips it.
            if (isAllSelected()) {
                selectButton.setText(R.string.label_select_none);
            } else {
                selectButton.setText(R.string.label_select_all);
            }
        }
    }

    /**
     * Both context accessors return the app context from BaseFragment.
     */
    public static Context getFragmentContext(DownloadedFragment fragment) {
        return fragment.getAppContext();
    }

    public static Context getActivityContext(DownloadedFragment fragment) {
        return fragment.getAppContext();
    }

    /**
     * These static accessors let the inner adapter, holder and dialog listeners read and change
     * this fragment's private state.
     */
    public static TextView getSelectButton(DownloadedFragment fragment){
        return fragment.selectButton;
    }

    public static DownloadAdapter getAdapter(DownloadedFragment fragment){
        return fragment.adapter;
    }

    public static List<DownloadItem> downloads(DownloadedFragment fragment){
        return fragment.downloads;
    }

    /**
     * Leaves edit mode by calling stopEditing; the batch delete uses it after removing items.
     */
    public static void enterEditMode(DownloadedFragment fragment){
        fragment.stopEditing();
    }

    public static void updateSummary(DownloadedFragment fragment){
        fragment.updateSummaryView();
    }

    public static boolean isEditing(DownloadedFragment fragment){
        return fragment.editing;
    }

    /**
     * Shows the message through BaseFragment's showToast; the adapter uses it when a file to play
     * is missing.
     */
    public static void showMessage(DownloadedFragment fragment,String message) {
        fragment.showToast(message);
    }
}
