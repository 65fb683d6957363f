/*
 * Shows a keyword video search as a scrolling list with pull-to-refresh and infinite scroll.
 * search() stores the keyword and sort parameter. loadResults() fetches the first page and
 * replaces the adapter's rows, and loadMore() sends back the paging cursor from the previous
 * response to append the next page. Both requests end the same way: they stop the pull-down header
 * after a short delay and tell the adapter whether more pages remain. The inner adapter binds each
 * row as either a single video or a playlist, and can open a dimming popup anchored to the row's
 * title.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.YouListBean;
import com.sd.huolient.beans.YouPageParamsBean;
import com.sd.huolient.beans.YouSearchListItemBean;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.homeui.MainActivity;

import app.common.CommonUtils;
import com.bumptech.glide.Glide;
import app.adapter.AdapterAnimation;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;

import java.util.List;

public class YouSearchResultFragmentOld extends BaseFragment {
    /**
     * Fraction of the header height a pull must pass before the shoot animation's progress rises
     * above zero; onPullDistance uses it.
     */
    private static final float REFRESH_THRESHOLD = 0.3f;
    private RecyclerView recyclerView;
    public YouSearchResultAdapter adapter;
    public SuperSwipeRefreshLayout refreshLayout;
    private List<YouSearchListItemBean> results;
    private String keyword;
    private String sortParam;
    public ShootRefreshView shootRefreshView;
    /**
     * Paging cursor from the last successful response. It stays null until a first-page load
     * succeeds, and loadMore sends it back to get the page after it.
     */
    private YouPageParamsBean pageParams = null;

    /**
     * Keeps the header's ShootRefreshView in a field because the pull callbacks and the delayed
     * resets after each request drive that view.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = (ShootRefreshView) view.findViewById(R.id.shoot_view);
        return view;
    }

    @Override
    public void scrollToTop() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * The keyword and sort are stored either way. If the view does not exist yet (adapter is
     * null), onCreateView starts the load once it builds the list.
     */
    public void search(String keyword, String sortParam) {
        this.keyword = keyword;
        this.sortParam = sortParam;
        if (adapter != null) {
            loadResults();
        }
    }

    /**
     * First-page load, used by search, pull-to-refresh and view creation. It replaces every row
     * with the response, and a later loadMore continues from the cursor saved here.
     */
    public void loadResults() {
        ApiService2.searchVideos(getAppContext(), keyword, sortParam, new LoadingObserver<YouListBean>(getAppContext()) {
            @Override
            public void onSuccess(YouListBean result) {
                pageParams = result.getParams();
                // Clears the list and notifies before adding the new rows, so the rows from the
                // previous search are all dropped rather than merged.
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                adapter.getData().addAll(result.getVideo_list());
                adapter.notifyDataSetChanged();
                // On both success and failure, the header stops refreshing and the animation
                // resets 500 ms later, not at once.
                CommonUtils.toView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                // is_end "0" means more pages exist, so load-more stays armed; any other value
                // shows the end-of-list footer.
                if (result.getIs_end().equals("0")) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "devuser");
                CommonUtils.toView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                adapter.loadMoreFail();
            }
        });
    }

    /**
     * Writes the current keyword and sort into the saved cursor before sending it, so the next
     * page follows the latest search terms.
     */
    public void loadMore() {
        pageParams.setWords(keyword);
        pageParams.setSp(sortParam);
        ApiService2.searchMoreVideos(getAppContext(), pageParams, new LoadingObserver<YouListBean>(getAppContext()) {
            @Override
            public void onSuccess(YouListBean result) {
                pageParams = result.getParams();
                // addData appends after the existing rows instead of replacing them as loadResults
                // does.
                adapter.addData(result.getVideo_list());
                CommonUtils.toView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                if (result.getIs_end().equals("0")) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "devuser");
                CommonUtils.toView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                adapter.loadMoreFail();
            }
        });
    }

    /**
     * resultCode is read as bit flags. Bit 1 redraws the list and bit 2 forwards the result to
     * MainActivity; for example 3 does both and 0 does neither.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode & 1) == 1) {
            adapter.notifyDataSetChanged();
        }
        if ((resultCode & 2) == 2) {
            ((MainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_hot, container, false);
        recyclerView = fragmentView.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Row layout and the list, refresh and header views are wired here, so every load path
        // needs this method to have run first.
        adapter = new YouSearchResultAdapter(getContext(), results, R.layout.you_search_result_item);
        adapter.setLoadMoreView(new AdapterAnimation());
        // Fires when the list nears its end, which loads the next page through the saved cursor.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the player for the tapped row with its id, title, length and channel; the
                // favourite flag is always false here.
                YouSearchListItemBean ivodc_cover_thumbnail = YouSearchResultFragmentOld.this.adapter.getItem(position);
                LongVideoPlayerActivity.startWithExtras(YouSearchResultFragmentOld.this.getActivity(),
                        ivodc_cover_thumbnail.getId(), 22, false, ivodc_cover_thumbnail.getTitle(), ivodc_cover_thumbnail.getLength(), -1, ivodc_cover_thumbnail.getChannel_id(), ivodc_cover_thumbnail.getChannel_name());
            }
        });

        recyclerView.setAdapter(adapter);

        refreshLayout = fragmentView.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int scrollY) {
                // Maps the pull distance to progress. With a 100 px header and a 65 px pull, y =
                // 0.65, offset = 0.35, and progress = 0.35 / 0.7 = 0.5. Pulls under 30 px give
                // negative values, and pulls past 100 px give values above 1.
                float y = ((float) scrollY) / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                float offset = y - REFRESH_THRESHOLD;
                float overflow = 1 - REFRESH_THRESHOLD;

                shootRefreshView.pullProgress(0.0f, offset / overflow);
            }

            @Override
            public void onPullEnable(boolean isRefresh) {

            }

            @Override
            public void onRefresh() {
                // The animation is switched into refreshing before the reload; the delayed reset
                // in loadResults switches it back.
                shootRefreshView.refreshing();

                loadResults();
            }
        });

        // Covers a search() that arrived before the view existed.
        if (keyword != null) {
            loadResults();
        }

        return fragmentView;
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
    }

    /**
     * Turns on load-more and asks for the next page once the list scrolls to within 6 rows of its
     * end.
     */
    public class YouSearchResultAdapter extends BaseQuickAdapter<YouSearchListItemBean, BaseViewHolder> {
        public YouSearchResultAdapter(Context context, List<YouSearchListItemBean> lists, int itemLayoutId) {
            super(itemLayoutId, lists);
            setEnableLoadMore(true);
            setPreLoadNumber(6);
        }

        private void showPopupForTitle(TextView target, View title) {
            showPopup(target);
        }

        /**
         * The popup is focusable and touchable outside, so a tap elsewhere closes it.
         */
        private void showPopup(View target) {
            PopupWindow popupWindow = new PopupWindow(target, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(1 << 30));

            // Dims the whole activity window to 40% while the popup is open; the dismiss listener
            // sets it back to full opacity.
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.4f;
            getActivity().getWindow().setAttributes(params);

            popupWindow.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null));

            // A negative y offset equal to the target's height lifts the popup so that its top
            // lines up with the target's top rather than its bottom.
            popupWindow.showAsDropDown(target, 0, -target.getHeight());

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(params);
                }
            });

        }

        @Override
        public void convert(BaseViewHolder helper, YouSearchListItemBean item) {
            ImageView pic = helper.getView(R.id.pic);
            TextView dura = helper.getView(R.id.length);
            View itemList = helper.getView(R.id.playlist);
            View playListMore = helper.getView(R.id.playlist_more);
            TextView playListView = helper.getView(R.id.view_count);
            TextView title = helper.getView(R.id.title);
            TextView channelName = helper.getView(R.id.channel);
            TextView startTime = helper.getView(R.id.publish);
            View more = helper.getView(R.id.search_more);

            Glide.with(getAppContext())
                    .load(item.getPic())
                    .into(pic);
            title.setText(AppUtils.decodeCharCodes(item.getTitle()));
            channelName.setText(AppUtils.decodeCharCodes(item.getChannel_name()));

            // The per-row menu anchors its popup to that row's title view.
            more.setOnClickListener(v -> {
                showPopup(title);
            });

            // An empty playlist id marks a single video, shown with its length plus publish time
            // and view count. Otherwise the row shows the playlist block and its video count.
            if (TextUtils.isEmpty(item.getPlay_list_id())) {
                dura.setVisibility(View.VISIBLE);
                itemList.setVisibility(View.GONE);

                dura.setText(item.getLength());
                startTime.setText(item.getPublish() + " . " + item.getView_count());
            } else {
                dura.setVisibility(View.GONE);
                itemList.setVisibility(View.VISIBLE);
                playListView.setText(item.getPlay_list_video_count());
                startTime.setText(item.getPlay_list_video_count() + "个视频");
                playListMore.setOnClickListener(v -> {

                });
            }

        }
    }
}
