/*
 * Abstract fragment that shows a three-column grid of videos for one category, loaded page by page
 * through ApiService2. Subclasses supply the category id and list URL. The adapter starts from the
 * item list AppSession returns for that category, and the next page number comes from
 * AppSession.getPageCount. Pull-to-refresh reloads page 1 and replaces the data, while the first
 * view creation and the adapter's load-more callback request the next page and append it. Both
 * paths go through loadPage, whose callback updates the adapter and then ends the refresh
 * animation and the load-more state.
 */
package com.sd.huolient.homeui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sd.huolient.R;
import com.sd.huolient.base.MyGridLayoutManager;
import com.sd.huolient.base.SpaceItemDecoration;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.playerui.TikTokActivity;

import app.common.core.widget.CustomLoadMoreView;
import app.session.AppSession;
import app.network.LoadingObserver;
import app.network.ApiService2;
import app.util.DisplayUtils;

@SuppressWarnings("unchecked")
public abstract class BaseVideoListFragment extends BaseFragment {

    private static final int FIRST_PAGE = 1;
    private static final float PULL_START_RATIO = 0.3f;
    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView refreshHeaderView;

    public VideoListAdapter videoAdapter;

    /**
     * Static entry point used by the load-more listener; it runs loadFirstPage, which calls
     * loadPage(false).
     */
    public static void startRefresh(BaseVideoListFragment fragment) {
        fragment.loadFirstPage();
    }

    private RecyclerView recyclerView;

    private View createRefreshHeader() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        refreshHeaderView = (ShootRefreshView) headerView.findViewById(R.id.shoot_view);
        return headerView;
    }


    private void loadFirstPage() {
        loadPage(false);
    }

    @Override
    public void scrollToTop() {
        // Null until onCreateView has run, so a call made before the view exists is ignored.
        if (recyclerView == null) {
            return;
        }
        recyclerView.smoothScrollToPosition(0);
    }

    public void loadPage(final boolean refresh) {
        // No request is made before onCreateView has built the adapter.
        if (videoAdapter == null) {
            return;
        }
        if (refresh) {
            // Ends any pending load-more state before a pull refresh starts fetching page 1.
            videoAdapter.loadMoreComplete();
        }
        // A refresh always asks for page "1"; otherwise the page is one past AppSession's count
        // for this category, so a count of 2 requests "3". The page size is fixed at "30".
        final String page = refresh ? "1" : "" + (AppSession.getPageCount(getCategoryId()) + 1);
        ApiService2.requestVideoList(getAppContext(), getListUrl(), page, "30", new LoadingObserver<BaseListBean<HotVideoListItemBean>>(getAppContext()) {
            @Override
            public void onSuccess(BaseListBean<HotVideoListItemBean> result) {
                if (refresh) {
                    // On refresh the old items are cleared and replaced by the new page, and the
                    // adapter is notified after each step.
                    videoAdapter.getData().clear();
                    videoAdapter.notifyDataSetChanged();
                    videoAdapter.getData().addAll(result.getList());
                    videoAdapter.notifyDataSetChanged();

                    // The refresh spinner is stopped and the header animation reset 500 ms later,
                    // through a runnable posted to the header view.
                    refreshHeaderView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            refreshHeaderView.reset();
                        }
                    }, 500);
                } else {
                    videoAdapter.addData(result.getList());
                }

                // A full page of 30 items means more may follow, so load-more stays enabled; a
                // shorter page, for example 12 items, ends loading more.
                if (result.getList().size() == 30) {
                    videoAdapter.loadMoreComplete();
                } else {
                    //不足一页，没有更多数据
                    videoAdapter.loadMoreEnd(false);
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // A failed request also stops the refresh animation after 500 ms and marks the
                // load-more footer as failed.
                refreshHeaderView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        refreshHeaderView.reset();
                    }
                }, 500);

                videoAdapter.loadMoreFail();
            }
        });
    }

    public abstract int getCategoryId();

    public abstract String getListUrl();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags: bit 0x1 redraws the grid, and bit 0x2 forwards the
        // result to the host, which must then be a MainActivity. A value of 3 does both, and 2
        // only forwards.
        if ((resultCode & 0x1) == 1) {
            videoAdapter.notifyDataSetChanged();
        }
        if ((resultCode & 0x2) == 0x2) {
            ((MainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hot, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.hot_grid_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(getContext(), 2f)));
        recyclerView.setLayoutManager(new MyGridLayoutManager(getContext(), 3));
        // The adapter is created over the item list that AppSession returns for this category.
        videoAdapter = new VideoListAdapter(getContext(), AppSession.getItemList(getCategoryId()), R.layout.hot_grid_item);
        videoAdapter.setLoadMoreView(new CustomLoadMoreView());
        // When the end of the list is reached, the adapter calls startRefresh, which appends the
        // next page through loadPage(false).
        videoAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                BaseVideoListFragment.startRefresh(BaseVideoListFragment.this);
            }
        }, recyclerView);
        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the player at the clicked position within this category's list.
                TikTokActivity.launchFromFragment(BaseVideoListFragment.this, 1, BaseVideoListFragment.this.getCategoryId(), position);
            }
        });

        recyclerView.setAdapter(videoAdapter);

        refreshLayout = (SuperSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createRefreshHeader());

        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts the header's refreshing animation, then reloads page 1 and replaces the
                // current data.
                refreshHeaderView.refreshing();
                loadPage(true);
            }


            @Override
            public void onPullEnable(boolean isPullDown) {
            }

            @Override
            public void onPullDistance(int distance) {
                // Progress is the pull distance as a fraction of the header height, rescaled so
                // that 0.3 maps to 0 and 1 maps to 1. With a 100 px header, 30 px gives 0, 65 px
                // gives 0.5 and 100 px gives 1, and shorter pulls give negative values.
                float ratioY = (distance / ((float) getResources().
                        getDimensionPixelSize(R.dimen.pull_refresh_header_height)) - PULL_START_RATIO) / (1 - PULL_START_RATIO);
                refreshHeaderView.pullProgress(0f, ratioY);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs here because onCreateView has already created the adapter that
        // loadPage needs. It uses loadPage(false), so it requests the page after AppSession's
        // count.
        loadFirstPage();

    }
}
