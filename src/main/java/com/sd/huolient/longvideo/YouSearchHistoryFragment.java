/*
 * Shows the user's search history in pages of 30, with pull-to-refresh and load-more. The next
 * page number comes from AppSession.countPages over the items already loaded. A pull refresh
 * instead asks for page 1 and replaces the list. A full page of 30 keeps load-more on, and a
 * shorter page ends it. onViewCreated asks for the first load after onCreateView has made the
 * adapter loadPage needs, and tapping an entry opens YouSearchActivity with that entry's words.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouSearchHistoryItemBean;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.homeui.MainActivity;

import app.adapter.AdapterAnimation;
import app.common.CommonUtils;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;

import java.util.List;

public class YouSearchHistoryFragment extends BaseFragment {

    /**
     * Part of the header height that must be pulled before the shoot animation's progress starts
     * to rise.
     */
    private static final float PULL_RATIO = 0.3f;

    private RecyclerView historyRecycler;
    public YouSearchHistoryAdapter historyAdapter;

    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView shootRefreshView;

    public class YouSearchHistoryAdapter extends BaseQuickAdapter<YouSearchHistoryItemBean, BaseViewHolder> {

        public YouSearchHistoryAdapter(Context context, List<YouSearchHistoryItemBean> mDatas, int layoutId) {
            super(layoutId, mDatas);
            // Load-more is on, and setPreLoadNumber(6) asks for the next page when the list is
            // within 6 items of its end.
            setEnableLoadMore(true);
            setPreLoadNumber(6);
        }

        @Override
        public void convert(BaseViewHolder helper, YouSearchHistoryItemBean item) {
            ImageView imageView = helper.getView(R.id.type);
            imageView.setImageResource(R.mipmap.search_hint_hint);

            TextView wordsText = helper.getView(R.id.words);
            wordsText.setText(item.getWords());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so historyAdapter already exists and the guard in loadPage
        // passes.
        loadFirstPage();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private View createHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = (ShootRefreshView) view.findViewById(R.id.shoot_view);
        return view;
    }

    /**
     * Passes false, so the page asked for is countPages of the loaded items plus one, not a fixed
     * page 1.
     */
    private void loadFirstPage() {
        loadPage(false);
    }

    /**
     * Static entry point, also used by the load-more listener to fetch the next page.
     */
    public static void requestFirstPage(YouSearchHistoryFragment historyFragment) {
        historyFragment.loadFirstPage();
    }

    @Override
    public void scrollToTop() {
        if (historyRecycler == null) {
            return;
        }
        historyRecycler.smoothScrollToPosition(0);
    }

    public void loadPage(boolean headerRefresh) {

        // Before onCreateView there is no adapter, so nothing is requested.
        if (historyAdapter == null) return;

        if (headerRefresh) {
            // A pull refresh first returns the load-more footer to its idle state.
            historyAdapter.loadMoreComplete();
        }

        final boolean refresh = headerRefresh;

        // A refresh always asks for "1"; otherwise, if countPages gives 2, the request is for page
        // "3". The page size is always "30".
        String pageNum = headerRefresh ? "1" : CommonUtils.newStringBuilder("").append(AppSession.countPages(historyAdapter.getData()) + 1).toString();
        ApiService2.getSearchHistory(getAppContext(), pageNum, "30", new LoadingObserver<BaseListBean<YouSearchHistoryItemBean>>(getAppContext()) {
            @Override
            public void onSuccess(BaseListBean<YouSearchHistoryItemBean> result) {
                // A refresh replaces the whole list; a load-more result is appended.
                if (refresh) {
                    historyAdapter.getData().clear();
                    historyAdapter.notifyDataSetChanged();
                    historyAdapter.getData().addAll(result.getList());
                    historyAdapter.notifyDataSetChanged();
                    // The spinner stops and the shoot view resets 500 ms later, not at once.
                    CommonUtils.targetView(shootRefreshView).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500);
                } else {
                    historyAdapter.addData(result.getList());
                }

                // A full page of 30 leaves load-more on; a reply of, say, 12 calls
                // loadMoreEnd(false), which ends paging and keeps the end footer shown.
                if (result.getList().size() == 30) { //获取30个才允许加载更多
                    historyAdapter.loadMoreComplete();
                } else {
                    historyAdapter.loadMoreEnd(false);
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
                // A failure also stops any pull refresh after the same 500 ms delay, and marks
                // load-more as failed.
                CommonUtils.targetView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                historyAdapter.loadMoreFail();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags: bit 1 redraws the list and bit 2 forwards the result to
        // the host, so 3 does both.
        if ((resultCode&1) == 1) {
            historyAdapter.notifyDataSetChanged();
        }
        if ((resultCode&2) == 2) {
            ((MainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);


        historyRecycler = view.findViewById(R.id.hot_grid_view);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no list, which BaseQuickAdapter replaces with an empty one.
        historyAdapter = new YouSearchHistoryAdapter(getContext(), null, R.layout.you_search_hint_item);
        historyAdapter.setLoadMoreView(new AdapterAnimation());
        historyAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Despite the method's name, this fetches the next page, because loadFirstPage
                // computes the page from the loaded count.
                requestFirstPage(YouSearchHistoryFragment.this);
            }
        }, historyRecycler);

        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens a new search screen with the tapped entry's words, which starts straight
                // on its results.
                YouSearchActivity.start(getActivity(), historyAdapter.getItem(position).getWords());
            }
        });
        historyRecycler.setAdapter(historyAdapter);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                shootRefreshView.refreshing();
                loadPage(true);
            }

            @Override
            public void onPullEnable(boolean canDrag) {

            }

            @Override
            public void onPullDistance(int distance) {
                // With a header height of 100 px and a pull of 65 px, offset is 0.65 and then
                // (0.65 - 0.3) / 0.7 = 0.5. Pulls under 30 px give a negative value and pulls over
                // 100 px give more than 1.
                float offset = (float) distance / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                offset = (offset - PULL_RATIO) / (1.0f - PULL_RATIO);
                shootRefreshView.pullProgress(0, offset);
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
