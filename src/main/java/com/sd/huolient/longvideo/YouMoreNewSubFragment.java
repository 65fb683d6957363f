/*
 * Shows a paged, pull-to-refresh list of newly added subscription channels from
 * ApiService2.getNewSubList, 30 per page. onViewCreated starts the first load as a next-page
 * request, the adapter's load-more callback asks for following pages, and a pull refreshes from
 * page 1. The field items is handed to the adapter at construction; page numbers and row clicks
 * both read it. Each row's more button opens a popup with a channel action and a subscribe action,
 * and tapping a row opens the channel.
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
import com.sd.huolient.beans.YouSubItemBean;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.homeui.MainActivity;

import app.common.CommonUtils;
import app.adapter.AdapterAnimation;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppToast;
import app.util.AppUtils;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class YouMoreNewSubFragment extends BaseFragment {

    private static final int FLAG_REFRESH = 1;


    public YouSubListAdapter adapter;
    private RecyclerView recyclerView;
    public SuperSwipeRefreshLayout refreshLayout;
    /**
     * Fraction of the header height a pull must pass before the progress passed to the header
     * rises above zero; see onPullDistance.
     */
    private static final float PULL_START_RATIO = .3f;
    public ShootRefreshView shootRefreshView;
    /**
     * Handed to the adapter in onCreateView; getPageCount and the item click read this list.
     */
    private List<YouSubItemBean> items = new ArrayList<>();


    public class YouSubListAdapter extends BaseQuickAdapter<YouSubItemBean, BaseViewHolder> {

        @Override
        public void convert(BaseViewHolder helper, final YouSubItemBean item) {
            ImageView avatar = helper.getView(R.id.avatar);
            TextView nick = helper.getView(R.id.user_name);
            TextView brief = helper.getView(R.id.brief);
            // The avatar call gets both the channel picture and an avatar URL built from that
            // picture.
            AppUtils.loadImageWithPlaceholder(mContext, item.getChannel_pic(), AppUtils.buildAvatarUrl(mContext,item.getChannel_pic()), avatar);
            nick.setText(AppUtils.decodeCharCodes(item.getChannel_name()));
            View searchMore = helper.getView(R.id.search_more);
            // The listener captures this row's item, so the popup acts on the tapped channel even
            // after the row is reused.
            searchMore.setOnClickListener((v)->onMoreClick(searchMore,item,v));
        }

        public void onMoreClick(View anchor, YouSubItemBean item, View v) {
            showPopupMenu(anchor, item);
        }

        public YouSubListAdapter(Context context, List<YouSubItemBean> mDatas, int layoutId) {
            super(layoutId, mDatas);
            // Load-more is on from construction, and the next page is requested once scrolling
            // comes within 6 rows of the end.
            setEnableLoadMore(true);
            setPreLoadNumber(6);
        }
    }

    /**
     * Static entry used by the adapter's load-more listener to reach the private loadNextPage.
     */
    public static void onLoadMoreRequest(final YouMoreNewSubFragment f) {
        f.loadNextPage();
    }

    public static void showItemPopup(YouMoreNewSubFragment f, View anchor, YouSubItemBean b) {
        f.showPopupMenu(anchor, b);
    }

    /**
     * Besides building the header, this stores shootRefreshView, which the pull callbacks and
     * loadData dereference, so it must run before any refresh starts.
     */
    private View createHeaderView() {
        View mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = (ShootRefreshView) mHeaderView.findViewById(R.id.shoot_view);
        return mHeaderView;
    }

    private int getPageCount(){
        // Rounds up to whole pages of 30: 0 items give 0, 30 give 1, 45 give 2.
        int pageCount = items.size()%30==0?items.size()/30:items.size()/30+1;
        return pageCount;
    }

    private void onChannelClick(YouSubItemBean b, PopupWindow pw, View v) {
        YouChannelActivity.start(getActivity(),b.getChannel_id(),b.getChannel_name());
        // Dismissing also fires the dismiss listener that restores the screen alpha.
        pw.dismiss();
    }


    private void onSubscribeClick(YouSubItemBean b, PopupWindow pw, View v) {
        ApiService2.subscribeChannel(getAppContext(), b.getChannel_id(), b.getChannel_name(), b.getChannel_pic(), new LoadingObserver<Object>(getAppContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.log("onError: e:", e, " msg:", msg, "mamz");
                AppToast.showLongBottom("订阅失败");
            }

            @Override
            public void onSuccess(Object result) {
                AppToast.showLongBottom("订阅成功");
            }
        });
        // The popup closes at once. The subscribe outcome appears later as a toast, and a failure
        // also as a log line.
        pw.dismiss();
    }

    private void loadNextPage() {
        loadData(false);
    }

    private void showPopupMenu(View anchorView, YouSubItemBean b) {
        // Focusable and outside-touchable with a background set, so a touch outside or the back
        // key closes the popup.
        final PopupWindow pw = new PopupWindow(anchorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(0x40000000));


        //设置背景透明
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // The activity window is dimmed to 40% while the popup shows; the dismiss listener sets it
        // back to 1.0.
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);

        //设置弹出窗体的内容
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null);

        popupView.findViewById(R.id.action_channel).setOnClickListener((v)->onChannelClick(b,pw,v));
        // The shared popup layout's collect entry is relabeled and rebound so it subscribes to the
        // channel instead.
        TextView cancelCollect = popupView.findViewById(R.id.action_collect);
        cancelCollect.setText("订阅");
        cancelCollect.setOnClickListener((v)->onSubscribeClick(b,pw,v));

        pw.setContentView(popupView);
        // The x offset moves the popup 160dp to the left, and the negative anchor height lifts its
        // top to the anchor's top.
        pw.showAsDropDown(anchorView, -DisplayUtils.dpToPx(getAppContext(), 160), -anchorView.getHeight());
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复透明度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }


    @Override
    public void scrollToTop() {
        // Before onCreateView there is no list to scroll, so the call does nothing.
        if (recyclerView == null) return;
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags: bit 1 redraws the list, bit 2 forwards the result to
        // MainActivity; a code of 3 does both.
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
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new YouSubListAdapter(getContext(), items, R.layout.you_sub_item);
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMoreRequest(YouMoreNewSubFragment.this);
            }
        },recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is read from items by position, the list given to the adapter.
                YouSubItemBean b = items.get(position);
                YouChannelActivity.start(getActivity(),b.getChannel_id(),b.getChannel_name());
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.swipe_refresh);


        View mHeaderView = createHeaderView();
        refreshLayout.setHeaderView(mHeaderView);
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int i) {
                // Pull progress maps 30% to 100% of the header height onto 0 to 1; with a 100px
                // header and a 65px pull, percent is (0.65-0.3)/0.7 = 0.5.
                float ratio = (float) i / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                float percent = (ratio - PULL_START_RATIO) / (1f - PULL_START_RATIO);

                shootRefreshView.pullProgress(0, percent);
            }

            @Override
            public void onRefresh() {
                shootRefreshView.refreshing();
                // A refresh always asks for page 1 and replaces the rows.
                loadData(true);
            }

            @Override
            public void onPullEnable(boolean b) {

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
        // The first load goes through the next-page path: with no items, getPageCount is 0, so
        // page "1" is requested and its rows are appended.
        loadNextPage();
    }

    public void loadData(boolean isRefresh) {
        // Called before onCreateView, there is no adapter to fill, so nothing is requested.
        if (adapter == null) return;
        if (isRefresh) {
            // Completing load-more first clears a failed or ended state, so the refreshed list can
            // page again.
            adapter.loadMoreComplete();
        }
        // With 45 items loaded, getPageCount gives 2 and page "3" is requested.
        String pageStr = isRefresh ? "1" : getPageCount()+1+"";


        ApiService2.getNewSubList(getAppContext(), pageStr, "30", new LoadingObserver<BaseListBean<YouSubItemBean>>(getAppContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.log("onError: e:", e, " msg:", msg, "mamz");
                // The spinner stops after 500ms on the header's own view, so a failed refresh
                // still ends the animation.
                CommonUtils.asView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                // Puts the footer in its failed state, so a tap there can request the page again.
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<YouSubItemBean> result) {
                if (isRefresh) {
                    // The rows are emptied and refilled in place on the adapter's data list rather
                    // than replaced with a new list.
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();

                    adapter.getData().addAll(result.getList());
                    adapter.notifyDataSetChanged();
                    CommonUtils.asView(shootRefreshView).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500);
                } else {
                   // Next pages are always appended, so the item count grows by each page's size.
                   adapter.addData(result.getList());
                }

                // A full page of 30 means more may follow; any shorter page, including an empty
                // one, ends load-more. This count must match the page size sent above.
                if (result.getList().size()==30){
                    adapter.loadMoreComplete();
                }else{
                    //最后一次加载
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }
}
