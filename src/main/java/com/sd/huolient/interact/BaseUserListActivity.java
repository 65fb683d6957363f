/*
 * Provides a base activity for a paged list of users fetched 30 at a time, with pull-to-refresh
 * and a shoot animation in the header. Subclasses supply the toolbar title, the API path and
 * whether an online dot is drawn. onCreate wires the toolbar, the refresh layout and the adapter,
 * then loads the first page. Later pages load as the adapter nears its end, and a pull reloads
 * page 1 and replaces the rows. Tapping a row opens that user's personal center.
 */
package com.sd.huolient.interact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.HomeInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;
import app.common.CommonUtils;

import java.util.List;

public abstract class BaseUserListActivity extends BaseActivity {

    /**
     * Fraction of the header height a pull must pass before the shoot animation starts to fill
     * (see onPullDistance).
     */
    private static final float PULL_START_RATIO = 0.3f;
    public RecyclerView listView;
    public ServiceListAdapter adapter;
    public Toolbar toolbar;
    public SuperSwipeRefreshLayout swipeRefresh;
    public ShootRefreshView shootView;

    /**
     * Keeps the header's shoot view, which the refresh callbacks and loadPage use, so this must
     * run before any refresh can start.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.pull_down_refresh_header, null);
        shootView = (ShootRefreshView) headerView.findViewById(R.id.shoot_view);
        return headerView;
    }

    private void scrollListToTop() {
        if (listView == null) {
            return;
        }
        listView.smoothScrollToPosition(0);
    }

    /**
     * Counts the pages already loaded, rounding up: 0 rows gives 0, 60 rows gives 2, 61 rows gives
     * 3.
     */
    public int getPageCount() {
        List<HomeInfoBean> allRooms = adapter.getData();
        if (allRooms.size() % 30 == 0) {
            return allRooms.size() / 30;
        }
        return allRooms.size() / 30 + 1;
    }

    public void loadNextPage() {
        loadPage(false);
    }

    /**
     * A refresh asks for page 1, while a next-page load asks for getPageCount() + 1. Both send a
     * page size of 30.
     */
    public void loadPage(final boolean refresh) {
        String page;
        if (refresh) {
            page = "1";
        } else {
            int curPage = getPageCount();
            page = CommonUtils.newBuilder("").append(curPage + 1).toString();
        }
        ApiService2.getUserList(getApplicationContext(), getApiPath(), page, "30", new LoadingObserver<BaseListBean<HomeInfoBean>>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logJoined("onError: e:", e, " msg:", msg, "trace");
                adapter.loadMoreFail();
                // A failed pull stops the spinner and the animation at once. A failed next-page
                // load only marks the footer.
                if (refresh) {
                    swipeRefresh.setRefreshing(false);
                    shootView.reset();
                }
            }

            @Override
            public void onSuccess(BaseListBean<HomeInfoBean> bean) {
                // A refresh replaces every row and stops the spinner 500 ms later. A next-page
                // load appends.
                if (refresh) {
                    adapter.replaceData(bean.getList());
                    //  用户手动下拉刷新之后，重置刷新进度
                    CommonUtils.viewOf(shootView).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                            shootView.reset();
                        }
                    }, 500);

                } else {
                    adapter.addData(bean.getList());
                }
                // Exactly 30 rows keeps paging open. Fewer rows, for example 7, end paging and
                // hide the footer.
                if (bean.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        });
    }

    /**
     * Text set as the toolbar title in onCreate.
     */
    public abstract String getListTitle();
    /**
     * Path passed to ApiService2.getUserList for every page.
     */
    public abstract String getApiPath();
    /**
     * Read once in onCreate and handed to the adapter, where it decides whether the online and
     * busy dots appear.
     */
    public abstract boolean shouldShowDot();

    /**
     * Binds each HomeInfoBean row: avatar, name, intro, online state, sex and age label, location,
     * and up to three tags.
     */
    public static class ServiceListAdapter extends BaseQuickAdapter<HomeInfoBean, BaseViewHolder> {
        private Drawable maleIcon;
        private Drawable femaleIcon;
        private boolean showDot = false;

        public ServiceListAdapter(Context context, List<HomeInfoBean> mDatas, int layoutResId, boolean tShowDot) {
            super(layoutResId, mDatas);
            setEnableLoadMore(true);
            // Makes the load-more listener fire early, when the list is within six rows of its
            // end.
            setPreLoadNumber(6);
            // Bounds are set here because setCompoundDrawables draws each drawable at its own
            // bounds.
            maleIcon = AppUtils.getDrawableWithBounds(context, R.mipmap.male_white);
            femaleIcon = AppUtils.getDrawableWithBounds(context, R.mipmap.female_white);
            showDot = tShowDot;
        }

        @Override
        public void convert(BaseViewHolder holder, HomeInfoBean item) {
            TextView labelView = (TextView) holder.getView(R.id.label);
            TextView locationView = (TextView) holder.getView(R.id.location);
            TextView tag1View = (TextView) holder.getView(R.id.tag1);
            TextView tag2View = (TextView) holder.getView(R.id.tag2);
            TextView tag3View = (TextView) holder.getView(R.id.tag3);
            // A null or empty avatar falls back to the default head image.
            if (!TextUtils.isEmpty(item.getAvatar())) {
                AppUtils.loadImage(mContext, item.getAvatar(), (ImageView) holder.getView(R.id.head));
            } else {
                ((ImageView) holder.getView(R.id.head)).setImageResource(R.mipmap.personal_default_head);
            }

            ((TextView) holder.getView(R.id.user_name)).setText(item.getUsername());
            if (!TextUtils.isEmpty(item.getIntro())) {
                ((TextView) holder.getView(R.id.desc)).setText(item.getIntro());
            } else {
                ((TextView) holder.getView(R.id.desc)).setText("这家伙很懒，未填写简介");
            }
            View dotView = holder.getView(R.id.dot);
            TextView onlineView = (TextView) holder.getView(R.id.online);
            // Online codes are "1" for online, "2" for busy, and "0" or any other string for
            // offline. The dot is made visible only when showDot is set: green for online and a
            // fixed color for busy.
            switch (item.getIs_online()) {
                case "1":
                    if (showDot) {
                        dotView.setVisibility(View.VISIBLE);
                        AppUtils.setGradientColor(dotView, mContext.getResources().getColor(R.color.weChatGreen));
                    } else {
                        dotView.setVisibility(View.GONE);
                    }
                    onlineView.setText("在线");
                    break;
                case "2":
                    if (showDot) {
                        dotView.setVisibility(View.VISIBLE);
                        AppUtils.setGradientColor(dotView, -813056);
                    }
                    onlineView.setText("忙碌");
                    break;
                case "0":
                default:
                    dotView.setVisibility(View.GONE);
                    onlineView.setText("离线");
                    break;
            }
            // Sex "1" sets the male color and icon, and "2" sets the female ones. Other values set
            // neither.
            switch (item.getSex()) {
                case "1":
                    AppUtils.setGradientColor(labelView, -10631947);
                    labelView.setCompoundDrawables(maleIcon, null, null, null);
                    break;

                case "0":
                    break;
                case "2":
                    AppUtils.setGradientColor(holder.getView(R.id.label), -558660);
                    labelView.setCompoundDrawables(femaleIcon, null, null, null);
                    break;
            }
            labelView.setText(item.getAge());

            // Location is shown when either part is present, and the present parts are joined with a
            // space.
            if (item.getProvince() != null || item.getCity() != null) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(AppUtils.joinLocation(item.getProvince(), item.getCity()));
            } else {
                locationView.setVisibility(View.GONE);
            }
            // All three tags are hidden first, so a recycled row never keeps tags from an earlier
            // item. Then one to three are shown in a fixed color order. A list of size 0, or
            // larger than 3, leaves all of them hidden.
            tag1View.setVisibility(View.GONE);
            tag2View.setVisibility(View.GONE);
            tag3View.setVisibility(View.GONE);
            if (item.getTags() != null) {
                switch (item.getTags().size()) {
                    case 3:
                        tag1View.setText(item.getTags().get(0));
                        tag2View.setText(item.getTags().get(1));
                        tag3View.setText(item.getTags().get(2));
                        tag1View.setVisibility(View.VISIBLE);
                        tag2View.setVisibility(View.VISIBLE);
                        tag3View.setVisibility(View.VISIBLE);

                        AppUtils.setGradientColor(tag1View, -804034);
                        AppUtils.setGradientColor(tag2View, -10107719);
                        AppUtils.setGradientColor(tag3View, -5477127);
                        break;
                    case 2:
                        tag1View.setText(item.getTags().get(0));
                        tag2View.setText(item.getTags().get(1));
                        tag1View.setVisibility(View.VISIBLE);
                        tag2View.setVisibility(View.VISIBLE);

                        AppUtils.setGradientColor(tag1View, -804034);
                        AppUtils.setGradientColor(tag2View, -10107719);
                        break;
                    case 1:
                        tag1View.setText(item.getTags().get(0));
                        tag1View.setVisibility(View.VISIBLE);

                        AppUtils.setGradientColor(tag1View, -804034);
                        break;
                    case 0:
                        break;
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bindBackButton();
        setToolbarTitle(getListTitle());
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        TextPaint paint = tvTitle.getPaint();
        // Makes the toolbar title bold through its text paint.
        paint.setFakeBoldText(true);

        swipeRefresh = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setHeaderView(createHeaderView());
        swipeRefresh.setTargetScrollWithLayout(true);
        swipeRefresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int distance) {
                int maxDistance = getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                // Maps the pull distance to 0..1 after the first 30%. With a 100 px header, 30 px
                // gives 0, 65 px gives 0.5 and 100 px gives 1. Shorter pulls give negative values.
                float progress = (((float) distance / (float) maxDistance) - PULL_START_RATIO) / (1 - PULL_START_RATIO);
                shootView.pullProgress(0, progress);
            }

            @Override
            public void onRefresh() {
                // Starts the animation before the request; loadPage stops it on both success and
                // failure.
                shootView.refreshing();
                loadPage(true);
            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });

        listView = (RecyclerView) findViewById(R.id.list);
        // No initial rows are passed, so the first getPageCount() is 0 and the first load asks for
        // page 1.
        adapter = new ServiceListAdapter(this, null, R.layout.service_list_item, shouldShowDot());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, listView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The outer adapter field is named explicitly because the callback's parameter
                // shadows it.
                PersonalCenterActivity.startForUid(BaseUserListActivity.this, BaseUserListActivity.this.adapter.getItem(position).getUid());
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        setDefaultStatusBarColor();
        // Loads the first page; later pages come from the load-more listener.
        loadNextPage();
    }
}
