/*
 * Lists the downloadable formats of one video and drives a download for each of them. load stores
 * the host, video id and title, and loadData then fetches the formats, keeps the response in
 * format and appends its items to the adapter. Each row's label and click action depend on the
 * DownloadManager2 status of a task id built from the video id, format id, download folder and
 * file name, so a row finds its task again from those inputs. subscribeEvents redraws the list on
 * RxBus download state and progress events, and unsubscribeEvents drops those subscriptions.
 */
package com.sd.huolient.longvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.blankj.rxbus.RxBus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.VideoFormatBean;
import com.sd.huolient.beans.VideoFormatItemBean;
import com.sd.messageui.activity.PlayerActivity;

import com.downloader.Progress;
import com.downloader.DownloadRepository;
import com.downloader.Status;
import com.downloader.DownloadQuery;
import app.download.DownloadInfo;
import app.download.DownloadManager2;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;
import app.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YouDownloadView extends RefreshView {

  private RecyclerView recyclerView;
  private LongVideoDownloadAdapter adapter;
  /**
   * Passed to the adapter as its data list when the content view is built.
   */
  private List<VideoFormatItemBean> formats = new ArrayList<>();
  private ItemSelectListener itemSelectListener;
  private String host;
  private String videoId;
  private String title;
  private String playUrl;
  /**
   * Set by a successful loadData. buildFilePath and the prepareDownload calls read its title,
   * picture, duration and channel fields, so download actions depend on it being loaded.
   */
  private VideoFormatBean format;

  public YouDownloadView(Context context) {
    super(context);
  }

  public YouDownloadView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private String getDownloadPath() {
    return StoragePaths.VIDEO_DIR;
  }

  /**
   * The task id comes from the video id, format id, video folder and file name, so the same format
   * of the same video under the same title gives the same inputs every time.
   */
  private int getTaskId(VideoFormatItemBean bean) {
    String fileName = buildFileName(bean.getFormat_id());
    String path = getDownloadPath();
    return DownloadQuery.getUniqueId(videoId, bean.getFormat_id() + "", path, fileName);
  }

  /**
   * The name is the decoded title, an underscore, the format id and ".mp4"; for example, format id
   * 22 gives "<title>_22.mp4".
   */
  private String buildFileName(String format_id) {
    return AppUtils.decodeCharCodes(title) + "_" + format_id + ".mp4";
  }

  /**
   * Built like buildFileName but from format's title; after loadData the title field holds that
   * same value, so the path matches the name used for the task.
   */
  private String buildFilePath(VideoFormatItemBean bean) {
    return getDownloadPath()
        + File.separator
        + AppUtils.decodeCharCodes(format.getTitle())
        + "_"
        + bean.getFormat_id()
        + ".mp4";
  }

  /**
   * Searches the list in order and returns the first match, or null when no format id matches.
   */
  private VideoFormatItemBean findFormatItem(String format_id) {
    for (VideoFormatItemBean formatItemBean : formats) {
      if (formatItemBean.getFormat_id().equals(format_id)) {
        return formatItemBean;
      }
    }
    return null;
  }

  /**
   * The percentage uses integer division, so 512 of 2048 bytes gives 512*100/2048 = 25%. The 100L
   * keeps the product in long arithmetic, and with no progress or an unknown total the plain
   * download label is shown.
   */
  private String getProgressText(VideoFormatItemBean formatItemBean) {
    Progress progress =
        DownloadManager2.getInstance().getDownloadInfo(getTaskId(formatItemBean)).getProgress();
    if (progress != null && progress.totalBytes > 0) {
      return progress.currentBytes * 100L / progress.totalBytes + "%";
    } else {
      return "下载";
    }
  }

  /**
   * Each task status maps to a button label, a running task shows its percentage, and any status
   * not listed falls back to the download label.
   */
  private String getStateText(VideoFormatItemBean videoFormatItemBean) {
    Status videoStatus =
        DownloadManager2.getInstance().getDownloadInfo(getTaskId(videoFormatItemBean)).getStatus();
    switch (videoStatus) {
      case QUEUED:
        return "等待中";
      case RUNNING:
        return getProgressText(videoFormatItemBean);
      case PAUSED:
        return "继续";
      case COMPLETED:
        return "播放";
      case FAILED:
        return "重试";
      case PREPARING:
        return "准备中";
      default:
        return "下载";
    }
  }

  private String buildStreamUrl(String format_id) {
    return host + "/stream.php?video_id=" + videoId + "&format_id=" + format_id;
  }

  /**
   * The action depends on the status captured when the row was bound. Running pauses, paused or
   * failed resumes, and completed plays the file or downloads it again if the file is gone.
   * Cancelled, unknown or preparing starts a new download, and queued does nothing.
   */
  private void handleDownloadAction(int position, Status videoStatus) {
    // getAdapterPosition can be out of range, for example -1 while a row is being removed, and
    // such a click is dropped.
    if (position < 0 || position >= adapter.getItemCount()) {
      return;
    }
    VideoFormatItemBean videoFormatItemBean = adapter.getData().get(position);
    String format_note = videoFormatItemBean.getFormat_note();
    // The resolution is the format note without its last character, so "1080p" gives 1080. The
    // note must be digits followed by one character, or valueOf throws.
    int p = Integer.valueOf(format_note.substring(0, format_note.length() - 1));
    // 1080p and above needs a membership check
    if (p >= 1080) {
      // At 1080 and above, AppUtils.checkVipLevel decides, and a false result stops the action.
      // The context must be an Activity for this cast.
      if (!AppUtils.checkVipLevel((Activity) getContext(), "只有年会员才能下载高清长视频。", 2)) {
        return;
      }
    }

    int dlTaskId = getTaskId(videoFormatItemBean);

    switch (videoStatus) {
      case RUNNING:
        DownloadRepository.pause(dlTaskId);
        break;
      case PAUSED:
      case FAILED:
        DownloadManager2.getInstance().resumeDownload(dlTaskId);
        break;
      case COMPLETED:
        // The completed status alone is not trusted: the file must still exist at the built path
        // before it is passed to PlayerActivity.
        if (new File(buildFilePath(videoFormatItemBean)).exists()) {
          Intent intent = new Intent(getContext(), PlayerActivity.class);
          intent.putExtra("url", buildFilePath(videoFormatItemBean));
          getContext().startActivity(intent);
        } else {
          DownloadManager2.getInstance()
              .prepareDownload(videoId, videoFormatItemBean.getFormat_id(), getDownloadPath(),
                  buildFileName(videoFormatItemBean.getFormat_id()), format.getPic(),
                  format.getDuration(), format.getChannel_id(), format.getChannel_name(),
                  format.getTitle());
        }
        break;
      case CANCELLED:
      case UNKNOWN:
      case PREPARING:
        DownloadManager2.getInstance()
            .prepareDownload(videoId, videoFormatItemBean.getFormat_id(), getDownloadPath(),
                buildFileName(videoFormatItemBean.getFormat_id()), format.getPic(),
                format.getDuration(), format.getChannel_id(), format.getChannel_name(),
                format.getTitle());
        break;
      default:
        break;
    }
  }

  public class LongVideoDownloadAdapter extends BaseQuickAdapter<VideoFormatItemBean, BaseViewHolder> {

    public LongVideoDownloadAdapter(Context context, List<VideoFormatItemBean> beanList) {
      super(R.layout.popup_long_video_download_item, beanList);
    }

    private void onStateClick(final BaseViewHolder viewHolder, Status taskStatus, View view) {
      handleDownloadAction(viewHolder.getAdapterPosition(), taskStatus);
    }

    @Override
    protected void convert(final BaseViewHolder helper, VideoFormatItemBean item) {
      TextView formatView = (TextView) helper.getView(R.id.format);
      TextView typeView = (TextView) helper.getView(R.id.type);
      TextView sizeView = (TextView) helper.getView(R.id.size);
      TextView downloadStateView = (TextView) helper.getView(R.id.download_state);

      formatView.setText("mp4");
      typeView.setText(item.getFormat_note());
      sizeView.setText(item.getFile_size());

      // The status is read once per bind and the click handler uses that value. Download events
      // call notifyDataSetChanged, which rebinds the rows and reads the status again.
      int taskId = getTaskId(item);
      final Status taskStatus =
          DownloadManager2.getInstance().getDownloadInfo(taskId).getStatus();
      downloadStateView.setText(getStateText(item));
      downloadStateView.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View view) {
          onStateClick(helper, taskStatus, view);
        }
      });
    }
  }

  public VideoFormatBean getFormat() {
    return format;
  }

  /**
   * Both topics only trigger a full redraw, and the event payload is not read.
   */
  public void subscribeEvents() {
    RxBus.getDefault()
        .subscribe(this, "download_state", new RxBus.Callback<DownloadInfo>() {
          @Override public void onEvent(DownloadInfo downloadInfo) {
            refreshAdapter();
          }
        });

    RxBus.getDefault()
        .subscribe(this, "download_progress", new RxBus.Callback<DownloadInfo>() {
          @Override public void onEvent(DownloadInfo downloadInfo) {
            refreshAdapter();
          }
        });
  }

  private void refreshAdapter() {
    notifyAdapterChanged();
  }

  public void unsubscribeEvents() {
    RxBus.getDefault().unregister(this);
  }

  /**
   * The fields must be set before loadData runs, since the request uses videoId and file names use
   * title.
   */
  public void load(String host, String videoId, String title) {
    this.host = host;
    this.videoId = videoId;
    this.title = title;
    loadData();
  }

  @Override public void loadData() {
    showLoading();
    ApiService2.getVideoFormats(getContext().getApplicationContext(), videoId,
        new LoadingObserver<VideoFormatBean>(getContext()
                .getApplicationContext()) {
          @Override public void onFailure(Throwable e, String msg) {
            showRetry();
            Log.e("mamz", "onError: e:" + e + " msg:" + msg);
          }

          // The title is replaced by the server's title, and the items are appended with addData
          // rather than replacing the list.
          @Override public void onSuccess(VideoFormatBean response) {
            format = response;
            title = format.getTitle();
            adapter.addData(response.getVideo_list());
            showContent();
          }
        });
  }

  /**
   * The adapter is null until this runs, which notifyAdapterChanged checks for.
   */
  @Override public View getContentView() {
    recyclerView = new RecyclerView(getContext());
    recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    adapter = new LongVideoDownloadAdapter(getContext(), formats);
    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      }
    });
    recyclerView.setAdapter(adapter);
    return recyclerView;
  }

  public void setOnItemClickListener(ItemSelectListener itemClickListener) {
    this.itemSelectListener = itemClickListener;
  }

  /**
   * The redraw is skipped while there is no adapter yet or it has no rows.
   */
  public void notifyAdapterChanged() {
    if (adapter != null && adapter.getItemCount() > 0) {
      adapter.notifyDataSetChanged();
    }
  }

  public interface ItemSelectListener {
    void onItemSelected(String format_id);
  }
}
