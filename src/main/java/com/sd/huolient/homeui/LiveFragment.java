/*
 * Shows a two-column grid of live channels under an image banner, fetched from the server 100 at a
 * time, with pull-to-refresh and load-more. onCreateView builds the grid, the adapter, the refresh
 * header and the banner header, and starts the banner request; onViewCreated then asks for the
 * first page. loadPage either replaces the list with page "1" (refresh) or appends the page after
 * those already held, and each response's size decides whether more pages are offered. Tapping a
 * channel opens the player with its URL and a live flag; tapping a banner opens its URL in the
 * browser screen.
 */
package com.sd.huolient.homeui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.base.MyGridLayoutManager;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BannerItem;
import com.sd.huolient.beans.BannerList;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.browser.BrowserActivity;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.messageui.activity.PlayerActivity;
import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import app.adapter.AdapterAnimation;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.ui.GlideImageLoader;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends BaseFragment {
    public TvAdapter tvAdapter;
    /**
     * List handed to TvAdapter; getPageCount derives the next page number from its size.
     */
    private List<BannerItem> items = new ArrayList<>();
    private RecyclerView gridView;
    private BannerAdapter bannerAdapter;
    /**
     * Latest banner response; startBanner and the banner click handler both read it by position.
     */
    private List<BannerItem> bannerItems;
    private Banner bannerView;

    private static final int PAGE_SIZE = 100;

    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView refreshHeaderView;
    /**
     * Fraction of the header height the pull must pass before onPullDistance reports progress
     * above zero.
     */
    private static final float PULL_START_RATIO = 0.3f;
    private List<BannerItem> pendingBannerItems;
    private RecyclerView auxRecyclerView;

    @Override
    public void scrollToTop() {
        // gridView is only set in onCreateView, so a call before the view exists does nothing.
        if (gridView == null) {
            return;
        }
        gridView.smoothScrollToPosition(0);
    }

    /**
     * Pages the held items fill, with a partial page counted as one: 200 items give 2, 250 give 2
     * + 1 = 3, and none give 0. The literal 100 has the same value as PAGE_SIZE.
     */
    public int getPageCount() {
        if (items.size() % 100 == 0) {
            return items.size() / PAGE_SIZE;
        }
        return items.size() / PAGE_SIZE + 1;
    }

    public void loadBanners() {
        ApiService2.getBannerList(getAppContext(), new LoadingObserver<BannerList>(getAppContext()) {

            @Override
            public void onSuccess(BannerList result) {
                bannerItems = result.getHuan_deng_list();
                startBanner();
            }

            @Override
            public void onFailure(Throwable e, String msg) {
            }
        });
    }

    /**
     * resultCode is read as bit flags: bit 1 redraws the grid and bit 2 hands the result to the
     * host activity, so a code of 3 does both. The cast requires the host to be MainActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode & 1) == 1) {   // 执行刷新动作
            tvAdapter.notifyDataSetChanged();
        }
        if ((resultCode & 2) == 2) {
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);

        gridView = view.findViewById(R.id.hot_grid_view);
        // The 2 dp spacing is converted to pixels once; SpaceItemDecoration2 splits it between the
        // columns.
        gridView.addItemDecoration(new SpaceItemDecoration2(DisplayUtils.dpToPx(getContext(), 2.0F)));
        gridView.setLayoutManager(new MyGridLayoutManager(getContext(), 2));
        tvAdapter = new TvAdapter(getContext(), items);
        tvAdapter.setLoadMoreView(new AdapterAnimation());
        // Load-more goes through loadNextPage, which asks for the page after those already held.
        tvAdapter.setOnLoadMoreListener(LiveFragment.this::loadNextPage, gridView);
        tvAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The channel URL goes to the player together with isLive set to true.
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("url", tvAdapter.getItem(position).getUrl());
                intent.putExtra("isLive", true);
                startActivity(intent);
            }
        });
        gridView.setAdapter(tvAdapter);

        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createRefreshHeader());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int offset) {
                // Maps the pull offset to a progress value that starts at the start ratio: with a
                // 100 px header, an offset of 65 gives (0.65 - 0.3) / 0.7 = 0.5, 100 px gives 1,
                // and anything under 30 px gives a negative value, which is passed on unchanged.
                float progress = ((float) offset / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height) - PULL_START_RATIO) / (1 - PULL_START_RATIO);
                refreshHeaderView.pullProgress(0, progress);
            }

            @Override
            public void onRefresh() {
                // A refresh always asks for page 1 and replaces the list; see loadPage.
                refreshHeaderView.refreshing();
                loadPage(true);
            }

            @Override
            public void onPullEnable(boolean isPullDown) {
            }
        });

        // Banners are requested here, and the header that holds bannerView, which startBanner
        // writes into, is added just after; addBannerHeader also calls tvAdapter, so it has to
        // follow the adapter setup above.
        loadBanners();

        // 设置广告区域
        addBannerHeader();
        return view;
    }

    /**
     * Inflates the banner layout without a parent and installs it as the adapter's header, which
     * shifts every item's adapter position by one; SpaceItemDecoration2 subtracts the header count
     * to undo that.
     */
    private void addBannerHeader() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.advertisment_banner, null);
        bannerView = headerView.findViewById(R.id.banner);
        bannerView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                // Index i is the banner's position, which matches bannerItems because startBanner
                // built the image list from it in the same order.
                intent.setData(Uri.parse(bannerItems.get(i).getUrl()));
                startActivity(intent);
            }
        });
        tvAdapter.setHeaderView(headerView);
    }


    /**
     * Keeps refreshHeaderView for the progress, refreshing and reset calls made elsewhere in this
     * class.
     */
    private View createRefreshHeader() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        refreshHeaderView = headerView.findViewById(R.id.shoot_view);
        return headerView;
    }

    /**
     * Spacing for a two-column grid. Positions are counted after any adapter header views. Even
     * positions get space on the right and odd ones on the left, so the columns end up
     * 2 × spacing apart. Every item gets spacing below it.
     */
    public static class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration2(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (pos != RecyclerView.NO_POSITION && adapter instanceof BaseQuickAdapter) {
                pos -= ((BaseQuickAdapter) adapter).getHeaderLayoutCount();
            }
            // After the header subtraction a header has a negative position, and Java's remainder
            // keeps the sign (-1 % 2 is -1), so headers and NO_POSITION match no case and get only
            // bottom spacing; item 0 gets right spacing and item 1 left.
            switch (pos % 2) {
                case 0:
                    outRect.right = spacing;
                    break;
                case 1:
                    outRect.left = spacing;
                    break;
            }
            outRect.bottom = spacing;
        }
    }

    /**
     * Adapter that loads each item's picture into R.id.img with Glide, using a row layout chosen
     * by the caller.
     */
    public static class BannerAdapter extends BaseQuickAdapter<BannerItem, BaseViewHolder> {

        public BannerAdapter(Context context, List<BannerItem> mDatas, int mLayoutId) {
            super(mLayoutId, mDatas);
        }


        @Override
        public void convert(BaseViewHolder viewHolder, BannerItem item) {
            Glide.with(mContext)
                    .load(item.getPic())
                    .into((ImageView) viewHolder.getView(R.id.img));
        }
    }



    /**
     * Used both by load-more and by the first load; always appends rather than replaces.
     */
    private void loadNextPage() {
        loadPage(false);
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
        // With no items held yet getPageCount is 0, so this first load asks for page 1 and appends
        // it.
        loadNextPage();
    }

    /**
     * flag true means refresh: page "1", and the result replaces the list. false appends page 1 +
     * getPageCount(); the integer addition runs before the string concatenation, so 200 held items
     * give "3", not "12".
     */
    public void loadPage(final boolean flag) {
        String page = flag ? "1" : 1 + getPageCount() + "";
        if (flag) {
            // Ends any pending load-more state before the refresh request goes out.
            tvAdapter.loadMoreComplete();
        }

        ApiService2.getLiveList(getAppContext(), page, String.valueOf(PAGE_SIZE),
                new LoadingObserver<BaseListBean<BannerItem>>(getAppContext()) {

                    @Override
                    public void onFailure(Throwable e, String msg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                        // The refresh animation is stopped 500 ms later for page loads as well as
                        // refreshes, and loadMoreFail marks the load-more row as failed.
                        refreshHeaderView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                refreshHeaderView.reset();
                            }
                        }, 500);
                        tvAdapter.loadMoreFail();
                    }

                    @Override
                    public void onSuccess(BaseListBean<BannerItem> result) {
                        if (flag) {
                            tvAdapter.replaceData(result.getList());
                            refreshHeaderView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setRefreshing(false);
                                    refreshHeaderView.reset();
                                }
                            }, 500);
                        } else {
                            tvAdapter.addData(result.getList());
                        }
                        // A full page of 100 means more may follow, so load-more stays on; a
                        // shorter page, including an empty one, ends paging.
                        if (result.getList().size() == PAGE_SIZE) {
                            tvAdapter.loadMoreComplete();
                        } else {
                            tvAdapter.loadMoreEnd(false);
                        }
                    }

                });

    }

    /**
     * Builds the image and title lists in bannerItems order and starts the banner with them;
     * bannerView must already be set by addBannerHeader.
     */
    private void startBanner() {
        List<String> images = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (BannerItem item : bannerItems) {
            images.add(item.getPic());
            titles.add(item.getText());
        }
        bannerView.setImages(images)
                .setBannerTitles(titles)
                .setImageLoader(new GlideImageLoader())
                .start();
    }


    /**
     * Grid adapter that shows each channel's text. Load-more is enabled from construction, and the
     * preload count of 10 lets the next page be requested before the user reaches the last row.
     */
    public static class TvAdapter extends BaseQuickAdapter<BannerItem, BaseViewHolder> {

        public TvAdapter(Context c, List<BannerItem> data) {
            super(R.layout.tv_grid_item, data);
            setEnableLoadMore(true);
            setPreLoadNumber(10);
        }

        @Override
        public void convert(BaseViewHolder helper, BannerItem item) {
            TextView textView = (TextView) helper.getView(R.id.text);
            textView.setText(item.getText());
        }

    }

}
