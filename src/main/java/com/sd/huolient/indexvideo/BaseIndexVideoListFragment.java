/*
 * Base for two-column video grids that page through a server list 30 items at a time, with
 * pull-to-refresh and scroll-to-load-more. onCreateView builds the grid, adapter and refresh
 * header, and onViewCreated triggers the first load. After that, the adapter's load-more callback
 * and the pull listener both go through loadData. loadData's callback fills the shared adapter,
 * sets the footer state and, after a delay, resets the refresh header. Subclasses supply
 * getApiName and may replace setupAdapter and loadData.
 */
package com.sd.huolient.indexvideo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sd.huolient.R;
import com.sd.huolient.base.MyGridLayoutManager;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.IndexVideoListItemBean;
import com.sd.huolient.globalstatic.BaseFragment;

import app.adapter.AdapterAnimation;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.common.CommonUtils;

public abstract class BaseIndexVideoListFragment extends BaseFragment {
    /**
     * Fraction of the header height the pull must pass before the shoot animation's progress rises
     * above zero.
     */
    private static final float PULL_START_RATIO = .3f;
    public ShootRefreshView shootRefreshView;
    public RecyclerView recyclerView;
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public BaseQuickAdapter adapter;

    /**
     * The shoot view is kept in a field so the pull, refresh and failure callbacks can animate and
     * reset it.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = (ShootRefreshView) headerView.findViewById(R.id.shoot_view);
        return headerView;
    }

    @Override
    public void scrollToTop() {
        if (recyclerView == null) return;
        recyclerView.smoothScrollToPosition(0);
    }

    public void loadMore() {
        loadData(false);
    }

    /**
     * With refresh true, the list is replaced by the first page; with false, the next page is
     * appended after the last loaded item.
     */
    public void loadData(final boolean refresh) {
        if (adapter == null) return;
        // Clears any pending load-more footer state before the list is replaced.
        if (refresh) adapter.loadMoreComplete();

        String lastVid = null;
        // Paging is by cursor: the id of the last loaded item is sent, and it stays null on the
        // first load or a refresh. The cast relies on setupAdapter having installed an
        // IndexVideoListAdapter.
        if (!refresh && adapter.getData() != null && adapter.getData().size() > 0) {
            lastVid = ((IndexVideoListAdapter) adapter).getItem(adapter.getData().size() - 1).getId();
        }

        // Page size "30" must match the full-page check in onSuccess, or paging would stop early
        // or never end.
        ApiService2.getVideoList(getAppContext(), getApiName(), lastVid, "30", new LoadingObserver<BaseListBean<IndexVideoListItemBean>>(getAppContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
                // The 500 ms delay keeps the header animation visible briefly before it collapses;
                // the footer is marked as failed for the load-more case.
                final View referenceView = shootRefreshView;
                CommonUtils.getHandler(referenceView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<IndexVideoListItemBean> result) {
                if (refresh) {
                    // Replaces the adapter's own list in place instead of swapping the list
                    // object.
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    adapter.getData().addAll(result.getList());
                    adapter.notifyDataSetChanged();

                    final View referenceView = shootRefreshView;
                    CommonUtils.getHandler(referenceView).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500);
                } else {
                    adapter.addData(result.getList());
                }

                // 小于一页，意味着加载完毕
                if (result.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }

    /**
     * Called from onCreateView after recyclerView is assigned, because the load-more listener is
     * bound to that view. The null data makes the library create an empty list.
     */
    public void setupAdapter() {
        adapter = new IndexVideoListAdapter(getContext(), null, R.layout.layout_downloaded_list_item_old);
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped item is read from the fragment's adapter field, which is the same
                // object passed in as the callback's adapter; its id, src and pic open the player.
                IndexVideoPlayerActivity.start(getActivity(), ((IndexVideoListAdapter) BaseIndexVideoListFragment.this.adapter).getItem(position).getId(),
                        ((IndexVideoListAdapter) BaseIndexVideoListFragment.this.adapter).getItem(position).getSrc(), ((IndexVideoListAdapter) BaseIndexVideoListFragment.this.adapter).getItem(position).getPic());
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.hot_grid_view);
        // Two columns per row.
        recyclerView.setLayoutManager(new MyGridLayoutManager(getContext(), 2));
        // Must run after recyclerView is set and before setAdapter, so the adapter exists and is
        // bound to the right view.
        setupAdapter();
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                shootRefreshView.refreshing();
                loadData(true);
            }

            @Override
            public void onPullDistance(int distance) {
                // Maps the pull distance onto the part of the header height past PULL_START_RATIO.
                // With header height H, a pull of 0.3H gives 0, 0.65H gives (0.65 − 0.3) / 0.7 =
                // 0.5, and H gives 1; shorter pulls give negative values.
                float f = ((float) distance / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height) - PULL_START_RATIO) / (1 - PULL_START_RATIO);
                shootRefreshView.pullProgress(0f, f);
            }

            @Override
            public void onPullEnable(boolean enabled) {
            }
        });

        return view;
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
        // The first load goes through the append path; since the list is still empty, lastVid
        // stays null and the first page is requested.
        loadMore();
    }

    /**
     * Passed as the API name to getVideoList in the base loadData.
     */
    public abstract String getApiName();
}
