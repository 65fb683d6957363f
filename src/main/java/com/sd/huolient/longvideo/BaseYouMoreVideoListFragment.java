/*
 * Shows a vertical list of video and playlist results for the subclass's getQuery() and
 * getListType(), paged by parameters that the server returns. loadFirstPage sends the query and
 * getExtraParam(), replaces the adapter data and stores the returned page parameters in
 * pageParams. loadNextPage sends those parameters back and appends the next page, dropping the
 * reply if a newer first page has replaced them in the meantime. Each row binds through
 * bindItemView, whose more button opens a dimming popup with channel and collect actions; a row
 * tap opens either the player or a playlist screen. Subclasses can change the layout manager, item
 * layout and extra parameter.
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
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppToast;
import app.util.AppUtils;
import app.util.DisplayUtils;
import app.common.CommonUtils;

import java.util.List;

public abstract class BaseYouMoreVideoListFragment extends BaseFragment {
    /**
     * Fraction of the header height that must be pulled before the animation progress rises above
     * zero; with header height H, a pull of 0.65H gives (0.65 - 0.3) / 0.7 = 0.5.
     */
    private static final float PULL_START_RATIO = 0.3f;
    private RecyclerView recyclerView;

    public YouSearchResultAdapter adapter;
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public ShootRefreshView shootRefreshView;
    /**
     * Paging cursor taken from the latest accepted reply; it is null until the first page arrives.
     * Its object identity is what loadNextPage uses to spot stale replies.
     */
    public YouPageParamsBean pageParams = null;
    private List<YouSearchListItemBean> items;

    public BaseYouMoreVideoListFragment() {

    }

    abstract public int getListType();

    /**
     * 下拉刷新头部布局
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = view.findViewById(R.id.shoot_view);

        return view;
    }

    /**
     * Opens the action popup for the item, anchored on sourceView.
     */
    private void showPopupFromView(View sourceView, YouSearchListItemBean item, View actionBar) {
        showActionPopup(sourceView, item);
    }

    private void openChannel(YouSearchListItemBean item, final PopupWindow popup, View actionBarView) {
        // Dismissing after starting the channel screen also runs the popup's dismiss listener,
        // which restores the window's alpha.
        YouChannelActivity.start(getActivity(), item.getChannel_id(), item.getChannel_name());
        popup.dismiss();
    }

    private void collectVideo(YouSearchListItemBean item, final PopupWindow popup, View actionBarView) {
        // The popup closes right away without waiting for this request; success shows a toast and
        // failure is only logged.
        ApiService2.addCollect(getAppContext(), item.getId(), item.getTitle(), item.getLength(), item.getChannel_id(), item.getChannel_name(), new LoadingObserver<Object>(getAppContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
            }

            @Override
            public void onSuccess(Object result) {
                AppToast.showLongBottom("收藏成功");
            }
        });
        popup.dismiss();
    }

    private void showActionPopup(View sourceView, YouSearchListItemBean item) {
        // The popup is first built around sourceView to get a wrap-content window; its content is
        // replaced by the inflated action layout before it is shown.
        final PopupWindow popup = new PopupWindow(sourceView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Being focusable and outside-touchable, with a background set, lets a touch outside the
        // popup close it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0x40000000));

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window while the popup is open; the dismiss listener sets it
        // back to 1.0.
        lp.alpha = 0.4f;// 0.0-1.0
        getActivity().getWindow().setAttributes(lp);

        View actionBarView = LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null);

        actionBarView.findViewById(R.id.action_channel).setOnClickListener((view) -> {
            openChannel(item, popup, view);
        });
        actionBarView.findViewById(R.id.action_collect).setOnClickListener((view) -> {
            collectVideo(item, popup, view);
        });

        popup.setContentView(actionBarView);
        // Offsets are taken from the anchor's bottom-left corner. The x offset moves the popup 160
        // dp left, and a y offset of minus the anchor's height lifts it so its top lines up with
        // the anchor's top; a 48 px tall button, for example, gives -48.
        popup.showAsDropDown(sourceView, -DisplayUtils.dpToPx(getAppContext(), 160), -sourceView.getHeight());

        // Runs on any dismissal, whether from an action or an outside touch, so the dimming never
        // outlasts the popup.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }


    @Override
    public void scrollToTop() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Fills one recycled row, so every view whose content depends on the item is set in both
     * branches below; a row reused from a playlist then shows no leftover playlist state.
     */
    public void bindItemView(Context ctx, BaseViewHolder helper, final YouSearchListItemBean item) {
        ImageView picView = helper.getView(R.id.pic);
        TextView lengthView = helper.getView(R.id.length);
        View playListRoot = helper.getView(R.id.playlist);
        helper.getView(R.id.playlist_more);
        TextView viewCountV = helper.getView(R.id.view_count);
        TextView title = helper.getView(R.id.title);
        TextView channel = helper.getView(R.id.channel);
        TextView publishView = helper.getView(R.id.publish);
        View searchMoreView = helper.getView(R.id.search_more);

        // Passes both the item's own picture and a cover URL built from its id for picView.
        AppUtils.loadImageWithPlaceholder(getAppContext(), item.getPic(), AppUtils.buildYouPicCoverUrl(getAppContext(), item.getId()), picView);

        title.setText(AppUtils.decodeCharCodes(item.getTitle()));

        // The channel text is cleared when absent because the holder may still show an earlier
        // row's channel.
        if (!TextUtils.isEmpty(item.getChannel_name())) {
            channel.setText(AppUtils.decodeCharCodes(item.getChannel_name()));
        } else {
            channel.setText("");
        }

        // The listener is replaced on each bind so the popup acts on the item now bound to this
        // row.
        searchMoreView.setOnClickListener((view) -> showActionPopup(searchMoreView, item));

        // An empty playlist id marks a single video: the length is shown, the playlist badge is
        // hidden, and the publish line reads "<publish> . <views>". Otherwise the row is a
        // playlist: the length is hidden, the badge shows the video count, and the publish line
        // becomes that count plus a suffix, so "12" gives "12个视频".
        if (TextUtils.isEmpty(item.getPlay_list_id())) {
            lengthView.setVisibility(View.VISIBLE);
            playListRoot.setVisibility(View.GONE);
            lengthView.setText(item.getLength());
            publishView.setText(item.getPublish() + " . " + item.getView_count());
        } else {
            lengthView.setVisibility(View.GONE);
            playListRoot.setVisibility(View.VISIBLE);
            viewCountV.setText(item.getPlay_list_video_count());
            publishView.setText(item.getPlay_list_video_count() + "个视频");
        }

    }

    /**
     * Override to change the list arrangement; the default is a vertical linear list.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are read as bit flags: bit 1 redraws the list, and bit 2 forwards the
        // result to the host, which must then be a MainActivity.
        if ((resultCode & 1) == 1) {
            adapter.notifyDataSetChanged();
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);
        recyclerView = view.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(createLayoutManager());

        adapter = new YouSearchResultAdapter(getContext(), items, getItemLayoutId());
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Uses the fragment's adapter field because the listener's own adapter parameter
                // shadows it. Rows with a playlist id open the playlist screen, and the rest open
                // the player with the video id.
                YouSearchListItemBean item = BaseYouMoreVideoListFragment.this.adapter.getItem(position);
                if (TextUtils.isEmpty(item.getPlay_list_id())) {

                    LongVideoPlayerActivity.startWithExtras(BaseYouMoreVideoListFragment.this.getActivity(), item.getId(), 22,
                            false, item.getTitle(), item.getLength(), -1, item.getChannel_id(), item.getChannel_name());
                } else {
                    Log.e("mamz", "setOnClickListener");
                    YouPlayListActivity.start(BaseYouMoreVideoListFragment.this.getActivity(), item.getPlay_list_id());
                }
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
                shootRefreshView.refreshing();
                loadFirstPage();
            }

            @Override
            public void onPullDistance(int yMove) {
                float progress = (yMove / (float) getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height) - PULL_START_RATIO) / (1.0f - PULL_START_RATIO);
                shootRefreshView.pullProgress(0, progress);
            }

            @Override
            public void onPullEnable(boolean isComplete) {

            }
        });
        // Without a query nothing is loaded here, and the list stays empty until loadFirstPage
        // runs some other way.
        if (getQuery() != null) {
            loadFirstPage();
        }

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
    }

    public void loadFirstPage() {
        // Starts a fresh search; both the pull-to-refresh path and the initial load from
        // onCreateView come through here.
        ApiService2.getYouVideoList(getListType(), getAppContext(), getQuery(), getExtraParam(), new LoadingObserver<YouListBean>(getAppContext()) {

            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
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
            public void onSuccess(YouListBean result) {
                // Replacing the cursor also makes any next-page request still in flight stale,
                // because its captured parameters no longer match.
                pageParams = result.getParams();

                // Clearing and notifying before adding the new rows replaces the old results
                // instead of extending them.
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                adapter.getData().addAll(result.getVideo_list());
                adapter.notifyDataSetChanged();

                CommonUtils.asView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);

                // "0" means the server has more results and keeps load-more active; any other
                // value ends paging.
                if (result.getIs_end().equals("0")) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });

    }

    public void loadNextPage() {
        // Captures the cursor sent with this request so onSuccess can compare it by identity.
        final YouPageParamsBean requestParams = pageParams;
        ApiService2.getYouVideoListMore(getListType(), getAppContext(), requestParams, new LoadingObserver<YouListBean>(getAppContext()) {

            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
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
            public void onSuccess(YouListBean result) {
                // A different pageParams means a first-page load finished while this request was
                // out, for example after a pull refresh. Appending these rows would mix a page
                // from the old results into the new list, so the reply is dropped and the footer
                // is left unchanged.
                if (pageParams != requestParams) {
                    return;
                }
                // Advances the cursor, so the next load-more asks for the page after this one.
                pageParams = result.getParams();
                adapter.addData(result.getVideo_list());

                CommonUtils.asView(shootRefreshView).postDelayed(new Runnable() {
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
        });

    }


    /**
     * Row layout handed to the adapter; an override must keep the view ids that bindItemView looks
     * up.
     */
    public int getItemLayoutId() {
        return R.layout.you_search_result_item;
    }


    abstract public String getQuery();

    /**
     * Extra value sent only with the first-page request; it is null unless a subclass overrides
     * it.
     */
    public String getExtraParam() {
        return null;
    }

    /**
     * An inner, non-static class, so convert can call the fragment's bindItemView, which
     * subclasses may override.
     */
    public class YouSearchResultAdapter extends BaseQuickAdapter<YouSearchListItemBean, BaseViewHolder> {

        public YouSearchResultAdapter(Context context, List<YouSearchListItemBean> mDatas, int itemLayoutId) {
            super(itemLayoutId, mDatas);
            setEnableLoadMore(true);
            // Load-more is requested once the list scrolls to within 6 rows of its end, so the
            // next page can arrive before the bottom is reached.
            setPreLoadNumber(6);
        }

        @Override
        public void convert(BaseViewHolder helper, YouSearchListItemBean item) {
            bindItemView(mContext, helper, item);
        }
    }


}
