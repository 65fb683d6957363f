/*
 * Shows a paged list of video search results inside a pull-to-refresh layout. Subclasses supply
 * the search type and query key, and may override the extra parameter, empty message, active flag,
 * item layout and layout manager. onCreateView builds the RecyclerView, adapter and refresh
 * header, wraps the root in a RefreshView, and starts refreshData when a query key exists.
 * refreshData replaces the adapter's items and stores the returned page params, which loadMore
 * sends to fetch and append the next page; both read the is_end flag to tell the adapter whether
 * more pages remain. Each row's more button opens a popup that can open the channel or favorite
 * the item, and the window stays dimmed until the popup is dismissed.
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
import android.util.Log;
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

import app.adapter.AdapterAnimation;
import app.common.CommonUtils;
import app.download.SearchItemClickListener;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppToast;
import app.util.AppUtils;
import app.util.DisplayUtils;

import java.util.List;

public abstract class BaseYouVideoListFragment extends BaseFragment {
    /**
     * Fraction of the header height that a pull must pass before the shoot animation shows
     * positive progress; see onPullDistance.
     */
    private static final float pullRatio = 0.3f;

    protected RefreshView refreshView;
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    public YouSearchResultAdapter adapter;
    /**
     * Paging state from the last successful response; it stays null until the first refresh
     * succeeds, and loadMore sends it back to the server.
     */
    public YouPageParamsBean pageParams = null;
    /**
     * Handed to the adapter constructor as its initial list.
     */
    private List<YouSearchListItemBean> datas;
    public ShootRefreshView shootRefreshView;

    /**
     * Inflated without a parent, and it keeps the ShootRefreshView reference that the refresh
     * callbacks and the delayed resets use later.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = (ShootRefreshView) headerView.findViewById(R.id.shoot_view);
        return headerView;
    }

    /**
     * Opens the popup anchored on the clicked view.
     */
    private void onMoreClick(View view, YouSearchListItemBean item, View anchorView) {
        showPopupMenu(view, item);
    }

    /**
     * Starts the channel screen for the item's channel, then dismisses the popup, which restores
     * the window alpha.
     */
    private void openChannel(YouSearchListItemBean item, PopupWindow popupWindow, View view) {
        YouChannelActivity.start(getActivity(), item.getChannel_id(), item.getChannel_name());
        popupWindow.dismiss();
    }

    private void collectVideoFromMenu(YouSearchListItemBean item, PopupWindow popupWindow, View view) {
        addToFavorites(item);
        popupWindow.dismiss();
    }

    /**
     * Builds the more menu for one row. The channel action and the separator line1 are hidden when
     * getSearchType() is 1. For playlist items, which have a non-empty play list id, the collect
     * action and line1 are hidden instead. The activity window is dimmed to 0.4 alpha while the
     * popup is open.
     */
    private void showPopupMenu(View view, YouSearchListItemBean item) {
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置PopupWindow属性
        popupWindow.setFocusable(true);
        // Focusable plus outside-touchable lets a tap outside dismiss the popup, which triggers
        // the dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));

        // 1. 获取当前Activity的Window对象
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // 2. 设置整体透明度
        params.alpha = 0.4f;
        // Dims the whole activity window, not only the list; the dismiss listener undoes this.
        getActivity().getWindow().setAttributes(params);

        // 加载自定义布局
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null);

        // 设置点击事件
        if (getSearchType() == 1) {
            popupView.findViewById(R.id.action_channel).setVisibility(View.GONE);
            popupView.findViewById(R.id.line1).setVisibility(View.GONE);
        } else {
            popupView.findViewById(R.id.action_channel).setOnClickListener(
                    v -> openChannel(item, popupWindow, v));
        }
        // Playlist rows cannot be favorited, so their collect entry is removed.
        if (!TextUtils.isEmpty(item.getPlay_list_id())) {
            popupView.findViewById(R.id.action_collect).setVisibility(View.GONE);
            popupView.findViewById(R.id.line1).setVisibility(View.GONE);
        } else {
            // The collect click is handled by SearchItemClickListener, which receives this
            // fragment, the item and the popup.
            popupView.findViewById(R.id.action_collect).setOnClickListener(
                    new SearchItemClickListener(this, item, popupWindow));
        }

        // The content view is set only after its listeners are wired. The drop-down is then
        // shifted 160dp left of the anchor and up by the anchor's height, so it opens beside the
        // more button instead of below it.
        popupWindow.setContentView(popupView);

        // 显示在按钮下方（偏移量调整）
        popupWindow.showAsDropDown(view,
                -DisplayUtils.dpToPx(getAppContext(), 160.0f),
                -view.getHeight());
        // Runs on every dismissal, including the one done by openChannel and collectVideo, so the
        // window alpha always returns to 1.0.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 3. 恢复透明度
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
            }
        });
    }

    @Override
    public void scrollToTop() {
        // recyclerView is null until onCreateView has run, so a tab tap that comes too early does
        // nothing.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Sends the item's id, title, length and channel to the favorites API. Success shows a toast;
     * a failure is only logged.
     */
    public void addToFavorites(YouSearchListItemBean item) {
        ApiService2.addFavorite(getAppContext(), item.getId(), item.getTitle(), item.getLength(), item.getChannel_id(), item.getChannel_name(),
                new LoadingObserver<Object>(getAppContext()) {
                    @Override
                    public void onSuccess(Object result) {
                        AppToast.showLongBottom("收藏成功");
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMsg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
                    }

                });
    }

    /**
     * 绑定项目数据到视图
     */
    public void bindItem(Context context, BaseViewHolder holder, YouSearchListItemBean item) {
        // Row views are looked up by id from the holder; the layout returned by getItemLayoutId
        // must contain all of these ids.
        ImageView pic = holder.getView(R.id.pic);
        TextView length = holder.getView(R.id.length);
        View playList = holder.getView(R.id.playlist);
        // The view is looked up, but its result is discarded.
        holder.getView(R.id.playlist_more);
        TextView view_count = holder.getView(R.id.view_count);
        TextView title = holder.getView(R.id.title);
        TextView channel = holder.getView(R.id.channel);
        TextView publish = holder.getView(R.id.publish);
        View search_more = holder.getView(R.id.search_more);

        // Loads the item's picture together with a cover URL built from the item id.
        AppUtils.loadImageWithPlaceholder(getAppContext(), item.getPic(), AppUtils.buildYouPicCoverUrl(getAppContext(), item.getId()), pic);
        // 设置标题
        title.setText(AppUtils.decodeCharCodes(item.getTitle()));

        // 设置频道
        if (!TextUtils.isEmpty(item.getChannel_name())) {
            channel.setVisibility(View.VISIBLE);
            channel.setText(AppUtils.decodeCharCodes(item.getChannel_name()));
        } else {
            channel.setVisibility(View.GONE);
        }

        // 设置长度
        search_more.setOnClickListener(v -> showPopupMenu(search_more, item));         //点击更多后出现的弹出菜单实现
        // Video rows show the length and a publish line; for example, publish "2 days ago" and
        // view count "1K" give "2 days ago . 1K". If either value is empty the line is cleared, so
        // a recycled holder does not keep old text. Playlist rows hide the length and show the
        // video count twice: once as the badge and once with a suffix, for example "12" becomes
        // "12个视频".
        if (TextUtils.isEmpty(item.getPlay_list_id())) {
            length.setVisibility(View.VISIBLE);
            playList.setVisibility(View.GONE);
            length.setText(item.getLength());
            if (!TextUtils.isEmpty(item.getPublish()) && !TextUtils.isEmpty(item.getView_count())) {
                publish.setText(item.getPublish() + " . " + item.getView_count());
            } else {
                publish.setText("");
            }
        } else {
            length.setVisibility(View.GONE);
            playList.setVisibility(View.VISIBLE);
            view_count.setText(item.getPlay_list_video_count());
            publish.setText(item.getPlay_list_video_count() + "个视频");
        }
    }

    /**
     * Default is a vertical list; subclasses can return a grid or another manager.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags. Bit 1 redraws the list and bit 2 forwards the result to
        // the hosting activity. A value of 3 does both and 0 does neither, and super is always
        // called afterwards.
        if (((resultCode & 1) == 1)) {
            adapter.notifyDataSetChanged();
        }
        if (((resultCode & 2) == 2)) {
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
        // Order matters here: the adapter must exist before refreshData runs, because refreshData
        // returns early when the adapter is null.
        final View rootView = inflater.inflate(R.layout.fragment_hot, container, false);
        // recycler view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.hot_grid_view);
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        adapter = new YouSearchResultAdapter(getContext(), datas, getItemLayoutId());
        adapter.setLoadMoreView(new AdapterAnimation());
        // Binding to recyclerView lets the adapter call loadMore when scrolling nears the end of
        // the list.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                loadMore();
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the item from the fragment's adapter field. Rows without a play list id
                // open the player, with a fixed 22, false and -1 as the other arguments; playlist
                // rows open the playlist screen.
                YouSearchListItemBean item = BaseYouVideoListFragment.this.adapter.getItem(position);
                if (TextUtils.isEmpty(item.getPlay_list_id())) {
                    LongVideoPlayerActivity.startWithExtras(getActivity(), item.getId(), 22, false, item.getTitle(), item.getLength(), -1, item.getChannel_id(), item.getChannel_name());
                } else {
                    Log.e("mamz", "setOnClickListener");
                    YouPlayListActivity.start(getActivity(), item.getPlay_list_id());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SuperSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // The header holds the shoot animation that the pull and refresh callbacks drive.
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts the header's spinning state; it is reset 500ms after the request
                // finishes, in either callback.
                shootRefreshView.refreshing();
                refreshData();
            }

            @Override
            public void onPullDistance(int distance) {
                // Maps pull distance to animation progress. With a 100px header, a 65px pull gives
                // 0.65, then (0.65 - 0.3) / 0.7 = 0.5. A pull under 30px gives a negative value,
                // and pulls past the header height exceed 1; both are passed through unclamped.
                int limit = getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                float progressPercent = distance / (float) limit;
                progressPercent = (progressPercent - pullRatio) / (1 - pullRatio);
                shootRefreshView.pullProgress(0, progressPercent);
            }

            @Override
            public void onPullEnable(boolean canRefresh) {

            }
        });

        // The RefreshView wraps rootView and switches between loading, content, empty and retry
        // states; its loadData, used for example by retry, runs refreshData again. The fragment's
        // view is this wrapper, not rootView.
        refreshView = new RefreshView(getContext()) {
            @Override
            public void loadData() {
                refreshData();
            }

            @Override
            public View getContentView() {
                return rootView;
            }
        };
        // The first load happens only when the subclass already has a query key; otherwise
        // refreshData must be called later.
        if (getQueryKey() != null) {
            refreshData();
        }

        return refreshView;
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
     * Same steps as collectVideoFromMenu, but public, so code outside the fragment can call it.
     */
    public void collectVideo(YouSearchListItemBean item, PopupWindow popupWindow, View view) {
        addToFavorites(item);
        popupWindow.dismiss();
    }

    /**
     * Reloads the first page. It does nothing before onCreateView has created the adapter, and
     * shows the loading state only while isActive() is true.
     */
    public void refreshData() {
        if (adapter == null) {
            return;
        }
        if (isActive()) {
            refreshView.showLoading();
        }
        ApiService2.loadVideoList(getSearchType(), getAppContext(), getQueryKey(), getExtraParam(), new LoadingObserver<YouListBean>(getAppContext()) {
            @Override
            public void onSuccess(YouListBean result) {
                if (isActive()) {
                    // Because && binds tighter than ||, content is shown when the list is
                    // non-empty or when there is no empty message. The empty view appears only
                    // when the list is null or empty and a message is set.
                    if (result.getVideo_list() != null && result.getVideo_list().size() > 0 || TextUtils.isEmpty(getEmptyMessage())) {
                        refreshView.showContent();
                    } else {
                        refreshView.showEmpty(getEmptyMessage());
                    }
                }
                // The new page params replace the old ones, so a later loadMore continues from
                // this first page.
                pageParams = result.getParams();
                // Clears and redraws before adding, so a null video list leaves the list empty
                // instead of stale.
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                if (result.getVideo_list() != null) {
                    adapter.getData().addAll(result.getVideo_list());
                }
                adapter.notifyDataSetChanged();
                // Posted with a 500ms delay through the header view, then stops the swipe spinner
                // and resets the shoot animation.
                CommonUtils.postTarget(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                // An is_end of "0" means more pages exist; any other value ends load-more.
                // getIs_end() is dereferenced directly, so the response must carry it.
                if (result.getIs_end().equals("0")) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // When the fragment is inactive, the retry view is skipped and content is shown
                // instead.
                if (isActive()) {
                    refreshView.showRetry();
                } else {
                    refreshView.showContent();
                }
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
                CommonUtils.postTarget(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                // Also sets the adapter's load-more footer to its failed state.
                adapter.loadMoreFail();
            }
        });
    }

    /**
     * Fetches the next page with the params from the previous response, then replaces them with
     * the new ones.
     */
    public void loadMore() {
        ApiService2.loadMoreVideoList(getSearchType(), getAppContext(), pageParams, new LoadingObserver<YouListBean>(getAppContext()) {
            @Override
            public void onSuccess(YouListBean result) {
                pageParams = result.getParams();
                // Appends to the current items rather than replacing them.
                adapter.addData(result.getVideo_list());
                CommonUtils.postTarget(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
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
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
                CommonUtils.postTarget(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                adapter.loadMoreFail();
            }

        });
    }

    /**
     * Selects the list source for both API calls; a value of 1 also hides the channel entry in the
     * popup.
     */
    public abstract int getSearchType();

    /**
     * Extra request parameter for refreshData; null by default.
     */
    public String getExtraParam() {
        return null;
    }

    public abstract String getQueryKey();

    /**
     * When this returns null, as it does by default, an empty result still shows the content view.
     */
    public String getEmptyMessage() {
        return null;
    }

    /**
     * Gates the loading, empty and retry states in refreshData; true by default.
     */
    public boolean isActive() {
        return true;
    }

    public int getItemLayoutId() {
        return R.layout.you_search_result_item;
    }

    /**
     * Load-more is enabled and starts when 6 items remain before the end. convert delegates to the
     * outer bindItem, so subclasses change row binding by overriding bindItem.
     */
    public class YouSearchResultAdapter extends BaseQuickAdapter<YouSearchListItemBean, BaseViewHolder> {
        public YouSearchResultAdapter(Context context, List<YouSearchListItemBean> mDatas, int layoutId) {
            super(layoutId, mDatas);
            setEnableLoadMore(true);
            setPreLoadNumber(6);
        }

        @Override
        public void convert(BaseViewHolder helper, YouSearchListItemBean item) {
            bindItem(mContext, helper, item);
        }
    }
}
