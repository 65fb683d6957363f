/*
 * Shows a paged, pull-to-refresh list of videos that ApiService2.getMoreList returns for the path
 * given through setPath, 30 per page. onCreateView wires the RecyclerView, its adapter and the
 * refresh header, and loadData does every fetch. It is called with true from onViewCreated,
 * setPath and a pull-to-refresh, and with false from the adapter's load-more callback. Each row's
 * more button opens a popup with channel, home page and collect actions, and tapping a row opens
 * the player. A load needs both a non-empty path and an adapter, so whichever of onViewCreated and
 * setPath comes second starts the first load.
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

import java.util.List;

public class YouMoreListFragment extends BaseFragment {

    private static final int FLAG_REFRESH = 1;


    public YouMoreListAdapter adapter;
    private RecyclerView recyclerView;
    public SuperSwipeRefreshLayout refreshLayout;
    /**
     * Fraction of the header height a pull must pass before the progress passed to the header
     * rises above zero; see onPullDistance.
     */
    private static final float PULL_START_RATIO = .3f;
    public ShootRefreshView shootRefreshView;
    /**
     * Query path sent to getMoreList; while it is empty, onViewCreated starts no load.
     */
    private String path;


    public class YouMoreListAdapter extends BaseQuickAdapter<YouMoreListItemBean, BaseViewHolder> {

        @Override
        public void convert(BaseViewHolder helper, final YouMoreListItemBean item) {
            ImageView pic = helper.getView(R.id.pic);
            TextView length = helper.getView(R.id.length);
            View playlist = helper.getView(R.id.playlist);
            View playlistMore = helper.getView(R.id.playlist_more);
            TextView viewCount = helper.getView(R.id.view_count);
            TextView title = helper.getView(R.id.title);
            TextView channel = helper.getView(R.id.channel);
            TextView publish = helper.getView(R.id.publish);
            View searchMore = helper.getView(R.id.search_more);

            // The image call gets both the item's own picture and a cover URL built from the video
            // id.
            AppUtils.loadImageWithPlaceholder(mContext, item.getPic(), AppUtils.buildYouPicCoverUrl(mContext,item.getVideo_id()), pic);
            title.setText(AppUtils.decodeCharCodes(item.getTitle()));
            // The channel text is cleared when the name is empty, because a recycled row would
            // otherwise keep the previous item's channel.
            if (!TextUtils.isEmpty(item.getChannel_name())){
                channel.setText(AppUtils.decodeCharCodes(item.getChannel_name()));
            } else {
                channel.setText("");
            }
            // The listener captures this row's item, so the popup acts on the tapped video even
            // after the row is reused.
            searchMore.setOnClickListener((v)->onMoreClick(searchMore,item,v));
            // Visibilities are set on every bind so that recycled rows always show the length and
            // hide the playlist badge.
            length.setVisibility(View.VISIBLE);
            playlist.setVisibility(View.GONE);
            length.setText(item.getLength());
            publish.setText(item.getTime());
        }

        public void onMoreClick(View anchor, YouMoreListItemBean item, View v) {
            showPopupMenu(anchor, item);
        }

        public YouMoreListAdapter(Context context, List<YouMoreListItemBean> mDatas, int layoutId) {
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
    public static void onLoadMoreRequest(final YouMoreListFragment f) {
        f.loadNextPage();
    }

    public static void showItemPopup(YouMoreListFragment f, View anchor, YouMoreListItemBean item) {
        f.showPopupMenu(anchor, item);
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

    private void onChannelClick(YouMoreListItemBean b, PopupWindow pw, View v) {
        YouChannelActivity.start(getActivity(),b.getChannel_id(),b.getChannel_name());
        // Every popup action dismisses the window, which also fires the dismiss listener that
        // restores the screen alpha.
        pw.dismiss();
    }

    private void onHomeClick(YouMoreListItemBean b, PopupWindow pw, View v) {
        YouHomePageActivity.start(getActivity(), b.getUid(), "", b.getAvatar());
        pw.dismiss();
    }

    private void onCollectClick(YouMoreListItemBean b, PopupWindow pw, View v) {
        // The popup closes at once; the collect result appears later as a success toast or only as
        // a log line on failure.
        ApiService2.collectVideo(getAppContext(),b.getVideo_id(),b.getTitle(),b.getLength(),b.getChannel_id(),b.getChannel_name(), new LoadingObserver<Object>(getAppContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.log("onError: e:", e, " msg:", msg, "mamz");
            }

            @Override
            public void onSuccess(Object result) {
                AppToast.showLongBottom("收藏成功");
            }
        });
        pw.dismiss();
    }

    private void loadNextPage() {
        loadData(false);
    }

    private void showPopupMenu(View anchorView, YouMoreListItemBean item) {
        // Focusable and outside-touchable with a background set, so a touch outside or the back
        // key closes the popup.
        final PopupWindow pw = new PopupWindow(anchorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(0x40000000));


        //设置背景透明
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // The whole activity window is dimmed to 40% while the popup shows; the dismiss listener
        // below sets it back to 1.0.
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);

        //设置弹出窗体的内容
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null);

        // Each action captures the same item and window, so a handler can dismiss exactly this
        // popup.
        popupView.findViewById(R.id.action_channel).setOnClickListener((v)->onChannelClick(item,pw,v));
        popupView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
        popupView.findViewById(R.id.action_home).setVisibility(View.VISIBLE);
        popupView.findViewById(R.id.action_home).setOnClickListener((v)->onHomeClick(item,pw,v));

        popupView.findViewById(R.id.action_collect).setOnClickListener((v)->onCollectClick(item,pw,v));


        pw.setContentView(popupView);
        // The x offset moves the popup 160dp to the left, and the negative anchor height lifts its
        // top to the anchor's top instead of below it.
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
        // Starts with no data; the first loadData(true) fills it through setNewData.
        adapter = new YouMoreListAdapter(getContext(), null, R.layout.you_search_result_item);
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMoreRequest(YouMoreListFragment.this);
            }
        },recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is read from the adapter by position, so it matches what is shown.
                YouMoreListItemBean b = YouMoreListFragment.this.adapter.getItem(position);
                //播放
                LongVideoPlayerActivity.startWithExtras(YouMoreListFragment.this.getActivity(),b.getVideo_id(),22,"1".equals(b.getIs_fav()),
                        b.getTitle(),b.getLength(),-1,b.getChannel_id(),b.getChannel_name());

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
                // header and a 65px pull, ratio is 0.65 and percent (0.65-0.3)/0.7 = 0.5, and
                // pulls below 30px give a negative value.
                float ratio = (float) i / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                float percent = (ratio - PULL_START_RATIO) / (1f - PULL_START_RATIO);

                shootRefreshView.pullProgress(0, percent);
            }

            @Override
            public void onRefresh() {
                shootRefreshView.refreshing();
                // A refresh always asks for page 1 and replaces the list.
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
        // The view, and thus the adapter, exists now; with path already set this starts the first
        // load, otherwise setPath will.
        if (!TextUtils.isEmpty(path)){
            loadData(true);
        }
    }

    public void loadData(boolean isRefresh) {
        // Called before onCreateView, there is no adapter to fill, so nothing is requested.
        if (adapter == null) return;
        if (isRefresh) {
            // Completing load-more first clears a failed or ended state, so the refreshed list can
            // page again.
            adapter.loadMoreComplete();
        }
        // A refresh asks for page 1; a next page asks for one past the pages AppSession.countPages
        // derives from the current data.
        String pageStr = isRefresh ? "1" : (AppSession.countPages(adapter.getData())+1)+"";

        ApiService2.getMoreList(getAppContext(),path,pageStr,"30", new LoadingObserver<BaseListBean<YouMoreListItemBean>>(getAppContext()) {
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
            public void onSuccess(BaseListBean<YouMoreListItemBean> result) {
                if (isRefresh) {
                    // setNewData replaces all rows, dropping pages loaded earlier.
                    adapter.setNewData(result.getList());
                    CommonUtils.asView(shootRefreshView).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500);
                } else {
                    // A next page is added only while the adapter already counts at least 30
                    // items; otherwise the fetched rows are not shown, though the footer state
                    // below is still updated.
                    if (adapter.getItemCount() >= 30) {
                        adapter.addData(result.getList());
                    }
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

    /**
     * Once the view exists a new path reloads from page 1 at once; set earlier, it waits for
     * onViewCreated.
     */
    public void setPath(String path) {
        this.path = path;
        if (adapter!=null){
            loadData(true);
        }
    }
}
