/*
 * Shows a two-column grid of items whose backing list comes from AppSession for the subclass's
 * getListType(), and pages that list from getRequestUrl() 30 items at a time. The first load runs
 * in onViewCreated through loadMore. Scrolling near the end triggers the adapter's load-more
 * listener, and a pull on the swipe layout reloads from page 1. Every request goes through
 * loadPage, whose callbacks either replace or append adapter data and then mark the load-more
 * footer as complete, ended or failed. The pull header's ShootRefreshView is shared between the
 * pull listener and those callbacks, which reset it after a short delay.
 */
package com.sd.huolient.longvideo;

import android.content.Intent;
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
import com.sd.huolient.beans.YouListItemBean;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.homeui.MainActivity;

import app.adapter.AdapterAnimation;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import app.common.CommonUtils;

public abstract class BaseYouListFragment extends BaseFragment {
    /**
     * Bit in an activity result code that asks for the grid to be redrawn; bit 2 is tested
     * separately in onActivityResult.
     */
    private static final int RESULT_REFRESH_FLAG = 1;
    /**
     * Fraction of the header height that must be pulled before the animation progress rises above
     * zero; see onPullDistance for worked numbers.
     */
    private static final float PULL_START_RATIO = 0.3f;
    private RecyclerView recyclerView;

    public YouListAdapter adapter;
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public ShootRefreshView shootRefreshView;

    public BaseYouListFragment() {

    }

    /**
     * Gives the load-more listener a way to reach the private loadMore on a given instance.
     */
    public static void triggerLoadMore(BaseYouListFragment obj) {
        obj.loadMore();
    }

    abstract public int getListType();

    abstract public String getRequestUrl();

    /**
     * 下拉刷新头部布局
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = view.findViewById(R.id.shoot_view);

        return view;
    }

    private void loadMore() {
        loadPage(false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are read as bit flags, so one code can do both things: 3 redraws and
        // forwards, 2 only forwards.
        if ((resultCode & RESULT_REFRESH_FLAG) == RESULT_REFRESH_FLAG) {
            adapter.notifyDataSetChanged();
        }
        if ((resultCode & 2) == 2) {
            // The cast means this path needs a MainActivity host; it receives the same request
            // code, result code and data.
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.onActivityResult(requestCode, resultCode, data);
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
        View view = inflater.inflate(R.layout.fragment_hot, container, false);
        recyclerView = view.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(new MyGridLayoutManager(getContext(), 2));

        adapter = new YouListAdapter(getContext(), AppSession.getItemList(getListType()), R.layout.layout_downloaded_list_item_old);
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                triggerLoadMore(BaseYouListFragment.this);
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked item is read from the session list rather than from the adapter, so
                // positions in that list must line up with the adapter's rows. The favourite flag
                // is true only when is_fav is exactly "1".
                YouListItemBean item = (YouListItemBean) AppSession.getItemList(getListType()).get(position);
                LongVideoPlayerActivity.startWithExtras(BaseYouListFragment.this.getActivity(), item.getVideo_id(), 22,
                        "1".equals(item.getIs_fav()), item.getTitle(), item.getLength(), getListType(), item.getChannel_id(), item.getChannel_name());
            }
        });
        recyclerView.setAdapter(adapter);

        // setup swipe refresh view
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Puts the header animation into its refreshing state before the request; the
                // loadPage callbacks reset it.
                shootRefreshView.refreshing();
                loadPage(true);
            }

            @Override
            public void onPullDistance(int yMove) {
                // With header height H, a pull of 0.3H gives (0.3 - 0.3) / 0.7 = 0, a pull of
                // 0.65H gives 0.35 / 0.7 = 0.5, and a pull of H gives 1.0. Pulls shorter than 0.3H
                // give a negative value, and pulls past H give more than 1.
                float progress = (yMove / (float) getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height) - PULL_START_RATIO) / (1.0f - PULL_START_RATIO);
                shootRefreshView.pullProgress(0, progress);
            }

            @Override
            public void onPullEnable(boolean isComplete) {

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
    public void scrollToTop() {
        // Before onCreateView there is no list to scroll, so the call does nothing.
        if (recyclerView == null) {
            return;
        }
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the adapter exists; loadPage returns early while adapter is
        // still null.
        loadMore();

    }

    public void loadPage(boolean fromStart) {
        if (adapter == null) {
            return;
        }
        if (fromStart) {
            // A refresh first puts the load-more footer back to its normal state, so an earlier
            // end or failure does not stay shown.
            adapter.loadMoreComplete();
        }
        // Pages are 1-based strings. A refresh asks for "1"; otherwise the next page after the
        // count AppSession keeps is requested, so a count of 2 requests "3". The "30" is the page
        // size that onSuccess checks again.
        String page = fromStart ? "1" : CommonUtils.newBuilder("").append(AppSession.getPageCount(getListType()) + 1).toString();
        ApiService2.getYouList(getAppContext(), getRequestUrl(), page, "30", new LoadingObserver<BaseListBean<YouListItemBean>>(getAppContext()) {

            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
                // The header is reset 500 ms later on the shoot view's message queue, and the
                // footer is marked as failed.
                CommonUtils.asView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);

                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<YouListItemBean> result) {
                if (fromStart) {
                    // Clearing and notifying before adding the new page drops every old row, so a
                    // refresh replaces the list instead of extending it.
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    adapter.getData().addAll(result.getList());
                    adapter.notifyDataSetChanged();

                    CommonUtils.asView(shootRefreshView).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500);
                } else {
                    adapter.addData(result.getList());
                }
                // A full page of 30 means more may follow, while a shorter page ends paging. For
                // example, 12 items end it at once, and a last page of exactly 30 costs one more
                // request that comes back short.
                if (result.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });


    }
}
