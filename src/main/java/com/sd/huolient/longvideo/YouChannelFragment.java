/*
 * Shows the videos of one channel as a list. setChannelId stores the id that getQueryKey returns,
 * and refreshData loads the channel's whole video list through ApiService2 and replaces the
 * adapter's contents. The same response supplies the channel info and the paging params, which are
 * kept in fields. addToFavorites sends the channel id and name from that stored info along with
 * the chosen video, so a successful refresh has to come before a favorite is added; getChannelInfo
 * exposes the same stored info.
 */
package com.sd.huolient.longvideo;

import android.util.Log;

import com.sd.huolient.beans.YouChannelInfoBean;
import com.sd.huolient.beans.YouChannelListBean;
import com.sd.huolient.beans.YouSearchListItemBean;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppToast;

public class YouChannelFragment extends BaseYouVideoListFragment {

  private String channelId;
  private YouChannelInfoBean channelInfo;

  /**
   * The list reloads at once only when the adapter already exists; before that, the id is just
   * kept for a later refresh.
   */
  public void setChannelId(String channel_id) {
    channelId = channel_id;
    if (adapter != null) {
      refreshData();
    }
  }

  @Override
  public String getQueryKey() {
    return channelId;
  }

  @Override
  public int getSearchType() {
    return 1;
  }

  @Override
  public String getEmptyMessage() {
    return "该频道未发布视频";
  }

  /**
   * One request fetches the channel list and its result replaces whatever the adapter held. The
   * loading view appears only while the list is empty, so pulling to refresh over existing rows
   * keeps them visible.
   */
  @Override
  public void refreshData() {
    if (isActive() && adapter.getItemCount() <= 0) {
      refreshView.showLoading();
    }

    ApiService2.getChannelVideos(getAppContext(), getQueryKey(),
        new LoadingObserver<YouChannelListBean>(
            getAppContext()) {
          @Override public void onFailure(Throwable e, String msg) {
            Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            // With no rows loaded the retry view is shown; rows from an earlier load stay on
            // screen instead.
            if (isActive() && adapter.getItemCount() <= 0) {
              refreshView.showRetry();
            } else {
              refreshView.showContent();
            }
            // Both the failure and success paths stop the swipe spinner and reset the pull view
            // after a 500 ms delay.
            shootRefreshView.postDelayed(new Runnable() {
              @Override public void run() {
                swipeRefreshLayout.setRefreshing(false);
                shootRefreshView.reset();
              }
            }, 500);

            adapter.loadMoreFail();
          }

          @Override public void onSuccess(YouChannelListBean response) {

            if (isActive()) {
              if (response.getVideo_list() != null && response.getVideo_list().size() > 0) {
                refreshView.showContent();
              } else {
                refreshView.showEmpty(getEmptyMessage());
              }
            }

            // The channel info is read later by addToFavorites, and the params go into the
            // inherited pageParams field.
            channelInfo = response.getChannel_info();
            pageParams = response.getParams();

            // The list is emptied and notified before it is refilled, so a null video list leaves
            // the adapter empty instead of showing stale rows.
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            if (response.getVideo_list() != null) {
              adapter.getData().addAll(response.getVideo_list());
            }
            adapter.notifyDataSetChanged();
            shootRefreshView.postDelayed(new Runnable() {
              @Override public void run() {
                swipeRefreshLayout.setRefreshing(false);
                shootRefreshView.reset();
              }
            }, 500);

            // An is_end of "0" keeps load-more enabled; any other value marks the end of the list.
            if (response.getIs_end().equals("0")) {
              adapter.loadMoreComplete();
            } else {
              adapter.loadMoreEnd(false);
            }
          }
        });
  }

  @Override
  public void addToFavorites(YouSearchListItemBean bean) {
    // The channel id and name come from channelInfo, which only a successful refreshData sets.
    ApiService2.addFavoriteVideo(getAppContext(), bean.getId(), bean.getTitle(), bean.getLength(),
        channelInfo.getId(), channelInfo.getChannel_name(), new LoadingObserver<Object>(getAppContext()) {
          @Override public void onFailure(Throwable e, String msg) {
            Log.e("mamz", "onError: e:" + e + " msg:" + msg);
          }

          @Override public void onSuccess(Object response) {
            AppToast.showLongBottom("收藏成功");
          }
        });
  }

  public YouChannelInfoBean getChannelInfo() {
    return channelInfo;
  }
}
