/*
 * Shows the current user's favorite videos as a paged list of 30 per request. loadPage(true) asks
 * for page 1 and replaces the adapter's contents. loadPage(false) asks for the page after
 * AppSession's stored count for list type 10 and appends the results. A full page keeps load-more
 * on and a shorter one ends it, and the list reloads from page 1 whenever the fragment becomes
 * visible to the user.
 */
package com.sd.huolient.longvideo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouListItemBean;

import app.session.AppSession;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;

public class YouFavoriteFragment extends BaseYouListFragment {
  @Override public String getRequestUrl() {
    return null;
  }

  @Override public int getListType() {
    return 10;
  }

  @Override public void loadPage(final boolean refresh) {
    // setUserVisibleHint can arrive before the view is created, so the call does nothing while the
    // adapter is missing.
    if (adapter == null) {
      return;
    }

    // A refresh first resets the load-more state, so paging can resume after an earlier end.
    if (refresh) {
      adapter.loadMoreComplete();
    }

    // Evaluated left to right: with a stored count of 2, 2 + 1 gives 3, and adding "" turns it
    // into the string "3".
    String page = refresh ? "1" : AppSession.getPageCount(getListType()) + 1 + "";

    ApiService2.getFavoriteVideos(getAppContext(), AppSession.getUid(getAppContext()), page, "30",
        new LoadingObserver<BaseListBean<YouListItemBean>>(getAppContext()) {
          @Override public void onFailure(Throwable e, String msg) {
            Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            shootRefreshView.postDelayed(new Runnable() {
              @Override public void run() {
                swipeRefreshLayout.setRefreshing(false);
                shootRefreshView.reset();
              }
            }, 500);
            adapter.loadMoreFail();
          }

          @Override public void onSuccess(BaseListBean<YouListItemBean> response) {
            // Only a refresh clears the old rows and stops the pull spinner; a later page is added
            // below the existing rows.
            if (refresh) {
              adapter.getData().clear();
              adapter.notifyDataSetChanged();
              adapter.getData().addAll(response.getList());
              adapter.notifyDataSetChanged();
              shootRefreshView.postDelayed(new Runnable() {
                @Override public void run() {
                  swipeRefreshLayout.setRefreshing(false);
                  shootRefreshView.reset();
                }
              }, 500);
            } else {
              adapter.addData(response.getList());
            }

            // Only a page of exactly 30 can have more after it; a page of 12, for example, ends
            // load-more.
            if (response.getList().size() == 30) {
              adapter.loadMoreComplete();
            } else {
              adapter.loadMoreEnd(false);
            }
          }
        });
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The text view is shown in place of the list when the user has no favorites.
    adapter.setEmptyView(AppUtils.createCenteredTextView(getActivity(), "您还没有任何收藏哦"));
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      loadPage(true);
    }
  }
}
