/*
 * Lists a user's subscription or collection videos, selected by uid, in pages of 30 with
 * pull-to-refresh and infinite scroll. loadPage(true) fetches page 1 and replaces the rows.
 * loadPage(false) works out the next page number from how many items are already held and appends
 * that page. A page with fewer than 30 items ends paging. Each row's menu opens a popup with a
 * channel action and, when the list belongs to another user, collect and home actions.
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
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.homeui.MainActivity;

import app.common.CommonUtils;
import app.adapter.AdapterAnimation;
import app.session.AppSession;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppToast;
import app.util.AppUtils;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class YouSubCollectFragment extends BaseFragment {
    /**
     * Added to the loaded page count to get the page number to request next.
     */
    private static final int DEFAULT_PAGE_FLAG = 1;
    private static final float REFRESH_THRESHOLD = 0.3f;
    private RecyclerView recyclerView;
    public YouMoreListAdapter adapter;
    public SuperSwipeRefreshLayout refreshLayout;
    public ShootRefreshView shootRefreshView;
    /**
     * The list handed to the adapter. getPageCount and the item click read it directly, so they
     * rely on the adapter keeping this same list.
     */
    private List<YouMoreListItemBean> items = new ArrayList<>();
    private String uid;

    private View createHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = (ShootRefreshView) view.findViewById(R.id.shoot_view);
        return view;
    }

    // Number of 30-item pages already loaded, counting a partial page as one.
    private int getPageCount() {
        // For example, 60 items give 2 pages and 61 items give 3.
        if (items.size() % 30 == 0) {
            return items.size() / 30;
        } else {
            return items.size() / 30 + 1;
        }
    }

    /**
     * Opens the channel of the row and closes the menu.
     */
    private void onChannelClick(YouMoreListItemBean youMoreListItemBean, PopupWindow popupWindow, View v) {
        YouChannelActivity.start(getActivity(), youMoreListItemBean.getChannel_id(), youMoreListItemBean.getChannel_name());
        popupWindow.dismiss();
    }

    /**
     * Sends the row's video details to be collected. Success shows a toast, and failure is only
     * logged.
     */
    private void onCollectClick(YouMoreListItemBean youMoreListItemBean, PopupWindow popupWindow, View v) {
        ApiService2.collectVideo(getAppContext(), youMoreListItemBean.getVideo_id(), youMoreListItemBean.getTitle(), youMoreListItemBean.getLength(), youMoreListItemBean.getChannel_id(), youMoreListItemBean.getChannel_name(), new LoadingObserver<Object>(getAppContext()) {
            @Override
            public void onSuccess(Object result) {
                AppToast.showLongBottom("收藏成功");
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "devuser");
            }
        });
        // The menu closes right away, without waiting for the request to finish.
        popupWindow.dismiss();
    }

    /**
     * Opens the same channel screen as onChannelClick, with the same arguments.
     */
    private void onHomeClick(YouMoreListItemBean youMoreListItemBean, PopupWindow popupWindow, View v) {
        YouChannelActivity.start(getActivity(), youMoreListItemBean.getChannel_id(), youMoreListItemBean.getChannel_name());
        popupWindow.dismiss();
    }

    /**
     * Appends the page after those already loaded.
     */
    private void loadNextPage() {
        loadPage(false);
    }

    @Override
    public void scrollToTop() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Bit 1 of resultCode redraws the list and bit 2 forwards the result to MainActivity; 3 does
     * both.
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
        // The adapter shares items, so rows added through the adapter also change the page count.
        adapter = new YouMoreListAdapter(getContext(), items, R.layout.you_search_result_item);
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                YouSubCollectFragment.this.loadNextPage();
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                YouMoreListItemBean item = YouSubCollectFragment.this.items.get(position);
                // The favourite flag is true only when is_fav is the string "1". A null is_fav
                // gives false, because equals is called on the literal.
                LongVideoPlayerActivity.startWithExtras(YouSubCollectFragment.this.getActivity(), item.getVideo_id(), 22,
                        "1".equals(item.getIs_fav()), item.getTitle(), item.getLength(), -1, item.getChannel_id(), item.getChannel_name());
            }
        });

        recyclerView.setAdapter(adapter);

        refreshLayout = fragmentView.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int scrollY) {
                // Same mapping as the search list: a 65 px pull on a 100 px header gives (0.65 -
                // 0.3) / 0.7 = 0.5.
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
                shootRefreshView.refreshing();

                // A refresh always goes back to page 1 and replaces the rows.
                loadPage(true);
            }
        });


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
        // Starts the first load if setUid ran before the view existed.
        if (!TextUtils.isEmpty(uid)) {
            loadNextPage();
        }
    }

    /**
     * Does nothing before onCreateView has built the adapter; setUid and onViewCreated cover that
     * gap.
     */
    public void loadPage(boolean isRefresh) {
        if (adapter == null) {
            return;
        }

        if (isRefresh) {
            // Resets the load-more footer before page 1 is fetched, so a list that had reached its
            // end can page again after the refresh.
            adapter.loadMoreComplete();
        }

        // Requests page 1 on refresh, otherwise the page count plus 1. With 60 items loaded,
        // getPageCount gives 2 and page "3" is requested.
        String page = isRefresh ? "1" : ("" + (getPageCount() + DEFAULT_PAGE_FLAG));
        ApiService2.loadSubscriptionVideos(getAppContext(), uid, page, "30", new LoadingObserver<BaseListBean<YouMoreListItemBean>>(getAppContext()) {
            @Override
            public void onSuccess(BaseListBean<YouMoreListItemBean> result) {
                // Only a refresh clears the rows and stops the header. An appended page leaves
                // both as they are.
                if (isRefresh) {
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    adapter.getData().addAll(result.getList());
                    adapter.notifyDataSetChanged();
                    CommonUtils.toView(shootRefreshView).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500);
                } else {
                    adapter.addData(result.getList());
                }

                // A full page of 30 means more may follow. A shorter or empty page shows the
                // end-of-list footer.
                if (result.getList().size() == 30) {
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
     * Loads only when the view already exists, and appends rather than refreshes. Otherwise
     * onViewCreated starts the load.
     */
    public void setUid(String uid) {
        this.uid = uid;
        if (adapter != null) {
            loadNextPage();
        }
    }

    /**
     * Turns on load-more and asks for the next page once the list scrolls to within 6 rows of its
     * end.
     */
    public class YouMoreListAdapter extends BaseQuickAdapter<YouMoreListItemBean, BaseViewHolder> {
        public YouMoreListAdapter(Context context, List<YouMoreListItemBean> lists, int itemLayoutId) {
            super(itemLayoutId, lists);
            setEnableLoadMore(true);
            setPreLoadNumber(6);
        }

        private void showItemMenu(View target, YouMoreListItemBean youMoreListItemBean, View v) {
            showItemPopupFor(target, youMoreListItemBean);
        }

        @Override
        public void convert(BaseViewHolder helper, YouMoreListItemBean item) {
            ImageView pic = helper.getView(R.id.pic);
            TextView dura = helper.getView(R.id.length);
            View itemList = helper.getView(R.id.playlist);
            View playListMore = helper.getView(R.id.playlist_more);
            TextView playListView = helper.getView(R.id.view_count);
            TextView title = helper.getView(R.id.title);
            TextView channelName = helper.getView(R.id.channel);
            TextView startTime = helper.getView(R.id.publish);
            View more = helper.getView(R.id.search_more);

            // Loads the cover from the item's picture URL and also passes a second URL built from
            // the video id.
            AppUtils.loadImageWithPlaceholder(mContext, item.getPic(), AppUtils.buildYouPicCoverUrl(mContext, item.getVideo_id()), pic);
            title.setText(AppUtils.decodeCharCodes(item.getTitle()));
            // Rows are recycled, so an empty channel name is set to "" to clear text left by an
            // earlier item.
            if (!TextUtils.isEmpty(item.getChannel_name())) {
                channelName.setText(AppUtils.decodeCharCodes(item.getChannel_name()));
            } else {
                channelName.setText("");
            }

            // The menu popup is anchored to the row's "more" button.
            more.setOnClickListener(v -> onItemMoreClick(more, item, v));

            // These rows are always single videos, so the length is shown and the playlist block
            // is hidden on every bind.
            dura.setVisibility(View.VISIBLE);
            itemList.setVisibility(View.GONE);

            dura.setText(item.getLength());
            startTime.setText(item.getTime());
        }

        public void onItemMoreClick(View target, YouMoreListItemBean youMoreListItemBean, View v) {
            YouSubCollectFragment.this.showItemPopupFor(target, youMoreListItemBean);
        }
    }

    /**
     * Builds the row menu, dims the window to 40% while it is open, and restores full opacity when
     * it is dismissed. Focusable and outside-touchable mean a tap elsewhere closes it.
     */
    private void showItemPopupFor(View target, YouMoreListItemBean youMoreListItemBean) {
        PopupWindow popupWindow = new PopupWindow(target, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(1 << 30));

        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.4f;
        getActivity().getWindow().setAttributes(params);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null);

        contentView.findViewById(R.id.action_channel).setOnClickListener(v -> {
            onChannelClick(youMoreListItemBean, popupWindow, v);
        });
        // The current user's own list hides the collect action.
        if (uid.equals(AppSession.getUid(getAppContext()))) {
            contentView.findViewById(R.id.action_collect).setVisibility(View.GONE);
            contentView.findViewById(R.id.line1).setVisibility(View.GONE);
        } else {
            // For another user's list, collect and home are wired and the second divider is made
            // visible.
            contentView.findViewById(R.id.action_collect).setOnClickListener(v -> {
                onCollectClick(youMoreListItemBean, popupWindow, v);
            });
            contentView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.action_home).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.action_home).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.action_home).setOnClickListener(v -> {
                onHomeClick(youMoreListItemBean, popupWindow, v);
            });
        }

        popupWindow.setContentView(contentView);

        // Shifts the popup 160 dp to the left of the button and lifts it by the button's height,
        // so its top lines up with the button's top.
        popupWindow.showAsDropDown(target, -DisplayUtils.dpToPx(getAppContext(), 160.0f), -target.getHeight());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
            }
        });

    }
}
