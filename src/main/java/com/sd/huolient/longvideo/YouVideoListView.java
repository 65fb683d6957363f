/*
 * Shows a pull-to-refresh list of video rows fetched through ApiService2. Rows are bound by an
 * inner BaseQuickAdapter that delegates back to this view. getContentView builds the recycler,
 * adapter and refresh header, and loads at once only if an id was set beforehand; otherwise setId
 * starts the first load. loadData replaces the rows and stores the returned pageParams, which
 * loadMore sends back to fetch and append the next page. Both calls stop the refresh animation 500
 * ms after a response and set the load-more footer from is_end. Tapping a row opens a player or a
 * playlist, and each row's overflow button opens a popup with channel and collect actions.
 */
package com.sd.huolient.longvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import app.common.CommonUtils;
import app.adapter.AdapterAnimation;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppToast;
import app.util.AppUtils;
import app.util.DisplayUtils;

import java.util.List;

public class YouVideoListView extends RefreshView {

    /**
     * Paging cursor from the latest response; null until a first load succeeds. loadData and
     * loadMore both overwrite it, and loadMore sends it back to get the following page.
     */
    public YouPageParamsBean pageParams = null;
    public YouSearchResultAdapter adapter;
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    public ShootRefreshView shootRefreshView;

    /**
     * Fraction of the header height the user must pull before the zoom ratio in onPullDistance
     * turns positive.
     */
    private static final float PULL_OFFSET = 0.3F;
    private String param1;

    private List<YouSearchListItemBean> dataList;

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return null;
    }

    /**
     * Sent as the first argument of both list requests.
     */
    public int getType() {
        return 4;
    }

    /**
     * Row layout handed to the adapter when getContentView builds it.
     */
    public int getLayoutId() {
        return R.layout.you_search_result_item;
    }

    @Override
    public void loadData() {

        // The full-screen loading state appears only for an empty list, so a pull refresh over
        // existing rows keeps them visible.
        if (adapter.getItemCount() <= 0) {
            showLoading();
        }

        // The request is keyed by param1, which setId supplies; getParam2 is null here.
        ApiService2.requestYouList(getType(),getContext().getApplicationContext(), getParam1(), getParam2(), new LoadingObserver<YouListBean>(getContext().getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                // Retry replaces the content only when there is nothing already shown; with rows
                // present, a failure just logs and resets the indicators.
                if (adapter.getItemCount() <= 0) {
                    showRetry();
                }

                CommonUtils.logError("onError: e:", e, " msg:", msg, "jdoe");
                // Stops the refresh spinner and resets the header animation after a 500 ms delay,
                // on both failure and success.
                CommonUtils.requireView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);

                // Marks the footer failed, which also happens when the first page fails.
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(final YouListBean result) {
                showContent();
                pageParams = result.getParams();
                // replaceData discards the old rows, so a pull refresh restarts from the first
                // page instead of appending.
                adapter.replaceData(result.getVideo_list());
                CommonUtils.requireView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);

                // "0" means more pages exist and keeps load-more armed; any other value ends
                // paging.
                if (result.getIs_end().equals("0")) {
                    adapter.loadMoreComplete();
                }else{
                    adapter.loadMoreEnd(false);
                }

            }
        });

    }

    public YouVideoListView(Context context) {
        super(context);
    }

    public YouVideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the list, wires load-more, item taps and pull-to-refresh, and returns the inflated
     * layout.
     */
    @Override
    public View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_hot, null, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(getLayoutManager());
        // Once this field is set, setId treats the view as built and loads directly.
        adapter = new YouSearchResultAdapter(getContext(), dataList, getLayoutId());
        adapter.setLoadMoreView(new AdapterAnimation());
        // With preload set to 6 in the adapter, loadMore fires when the list scrolls within six
        // rows of the end.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                YouSearchListItemBean bean = YouVideoListView.this.adapter.getItem(position);
                // A row with no playlist id opens the player for that single video; otherwise it
                // opens the playlist screen.
                if(TextUtils.isEmpty(bean.getPlay_list_id())){
                    LongVideoPlayerActivity.startWithExtras(getContext(), bean.getId(), 22, false,
                            bean.getTitle(), bean.getLength(), -1,
                            bean.getChannel_id(), bean.getChannel_name());
                }else{
                    Log.e("jdoe","setOnClickListener");
                    YouPlayListActivity.start(getContext(),bean.getPlay_list_id());
                }
            }
        });

        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // createRefreshHeader also assigns shootRefreshView, which the listener below and every
        // response callback use.
        swipeRefreshLayout.setHeaderView(createRefreshHeader());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enable) {

            }
            @Override
            public void onPullDistance(int distance) {
                // Maps pull distance to progress relative to header height H: at 0.3H the ratio is
                // (0.3 - 0.3) / 0.7 = 0, at H it is 0.7 / 0.7 = 1, at 0.65H it is 0.5, and below
                // 0.3H it is negative.
                float zoomRatio = (distance / (float) getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height) - PULL_OFFSET) / (1 - PULL_OFFSET);
                shootRefreshView.pullProgress(0, zoomRatio);
            }

            @Override
            public void onRefresh() {
                shootRefreshView.refreshing();
                loadData();
            }
        });

        // Without an id there is nothing to request yet; setId will start the load later.
        if (getParam1() != null) {
            loadData();
        }

        return view;
    }

    /**
     * Inflates the pull-down header and keeps its animated view in shootRefreshView as a side
     * effect.
     */
    private View createRefreshHeader() {
        View refreshHeader = LayoutInflater.from(getContext()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = (ShootRefreshView) refreshHeader.findViewById(R.id.shoot_view);
        return refreshHeader;
    }

    /**
     * Public and overridable; the default gives a vertical list.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Binds one row. An empty channel name clears the channel text. Length is always
     * shown and the playlist marker always hidden.
     */
    public void bindItemView(Context context, BaseViewHolder helper, final YouSearchListItemBean item) {

        ImageView pic = (ImageView) helper.getView(R.id.pic);
        TextView length = (TextView) helper.getView(R.id.length);
        View playlist = (View) helper.getView(R.id.playlist);
        View playlistMore = (View) helper.getView(R.id.playlist_more);
        TextView view_count = (TextView) helper.getView(R.id.view_count);
        TextView title = (TextView) helper.getView(R.id.title);

        TextView channel = (TextView) helper.getView(R.id.channel);
        TextView publish = (TextView) helper.getView(R.id.publish);
        View searchMore = (View) helper.getView(R.id.search_more);

        AppUtils.loadImageWithPlaceholder(getContext().getApplicationContext(), item.getPic(), AppUtils.buildYouPicCoverUrl(getContext().getApplicationContext(), item.getId()), pic);

        title.setText(AppUtils.decodeCharCodes(item.getTitle()));

        if (!TextUtils.isEmpty(item.getChannel_name())) {
            channel.setText(AppUtils.decodeCharCodes(item.getChannel_name()));
        } else {
            channel.setText("");
        }

        // The overflow button anchors the popup to itself and captures this row's item.
        searchMore.setOnClickListener(view -> showPopupMenu(searchMore, item));

        // Visibility is set on every bind because recycled holders keep whatever state the
        // previous row left.
        length.setVisibility(View.VISIBLE);
        playlist.setVisibility(View.GONE);
        length.setText(item.getLength());

    }

    /**
     * Dims the host window to 40% alpha while the popup is open and restores full alpha on
     * dismiss. getContext() must be an Activity, or the casts throw ClassCastException.
     */
    private void showPopupMenu(View view, YouSearchListItemBean item) {
        PopupWindow popupWindow = new PopupWindow(view, RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // 设置一个透明背景，才可在触摸外面时消失
        popupWindow.setFocusable(true);
        // Together with focusable and a background drawable, this lets a touch outside close the
        // popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));

        // 产生背景变暗效果
        WindowManager.LayoutParams lp = ((Activity)
                getContext()).getWindow().getAttributes();
        lp.alpha = 0.4f;
        ((Activity) getContext()).getWindow().setAttributes(lp);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.you_search_popup, null);
        contentView.findViewById(R.id.action_channel).setOnClickListener(v -> onChannelClick(item, popupWindow, v));
        contentView.findViewById(R.id.action_collect).setOnClickListener(v -> onCollectClick(item, popupWindow, v));

        popupWindow.setContentView(contentView);
        // Shifts the popup 160 dp left and up by the anchor's height, so its top lines up with the
        // button's top.
        popupWindow.showAsDropDown(view, -DisplayUtils.dpToPx(getContext(), 160), -view.getHeight());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity)
                        getContext()).getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity) getContext()).getWindow().setAttributes(lp);
            }
        });
    }

    private void onMoreClick(View view, YouSearchListItemBean item, View self) {
        showPopupMenu(view, item);
    }

    /**
     * Opens the channel screen for the row's channel and closes the popup.
     */
    private void onChannelClick(YouSearchListItemBean item, PopupWindow popupWindow, View self) {
        YouChannelActivity.start(getContext(), item.getChannel_id(), item.getChannel_name());
        popupWindow.dismiss();
    }

    private void onCollectClick(YouSearchListItemBean item, PopupWindow popupWindow, View self) {
        // Sends the collect request and closes the popup at once, without waiting. Success shows a
        // toast; failure is only logged.
        ApiService2.collectYouVideo(getContext().getApplicationContext(), item.getId(), item.getTitle(), item.getLength(), item.getChannel_id(), item.getChannel_name(), new LoadingObserver<Object>(getContext().getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "jdoe");

            }

            @Override
            public void onSuccess(final Object result) {
                AppToast.showShortBottom("收藏成功");

            }
        });
        popupWindow.dismiss();
    }

    /**
     * Inner, non-static class so convert can call the outer bindItemView; load-more is on with a
     * preload distance of six rows.
     */
    public class YouSearchResultAdapter extends BaseQuickAdapter<YouSearchListItemBean, BaseViewHolder> {
        public YouSearchResultAdapter(Context context, List<YouSearchListItemBean> mDatas, int layoutId) {
            super(layoutId, mDatas);
            setEnableLoadMore(true);
            setPreLoadNumber(6);
        }

        @Override
        public void convert(BaseViewHolder helper, YouSearchListItemBean item) {
            bindItemView(mContext, helper, item);
        }
    }


    /**
     * Requests the page after pageParams and appends it with addData. Unlike loadData, it never
     * changes the loading or retry states.
     */
    public void loadMore() {

        ApiService2.requestYouListMore(getType(),getContext().getApplicationContext(), pageParams, new LoadingObserver<YouListBean>(getContext().getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "jdoe");
                CommonUtils.requireView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(final YouListBean result) {

                pageParams = result.getParams();
                adapter.addData(result.getVideo_list());

                CommonUtils.requireView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);

                if (result.getIs_end().equals("0")) {
                    adapter.loadMoreComplete();
                }else{
                    adapter.loadMoreEnd(false);
                }

            }
        });
    }

    /**
     * Stores the id and loads at once only if getContentView has already created the adapter;
     * otherwise the check at the end of getContentView loads it.
     */
    public void setId(String video_id) {
        param1 = video_id;
        if (adapter != null) {
            loadData();
        }
    }
}
