/*
 * Shared base for the agent list screens: it builds the toolbar, a vertical RecyclerView driven by
 * a subclass adapter with load-more, a pull-to-refresh header animated by a ShootRefreshView, and
 * a bottom popup opened from the toolbar. Subclasses supply the adapter, the popup layout and
 * loadPage, and may override showAddDialog. Every load goes through loadPage: the first load in
 * onCreate and each load-more request pass false, and a pull refresh passes true. loadPage must
 * itself end the refresh animation and the adapter's load-more state, since nothing here does.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.globalstatic.BaseActivity;

import app.adapter.AdapterAnimation;
import app.util.AppUtils;
import com.gyf.barlibrary.ImmersionBar;

public abstract class AgentBaseActivity extends BaseActivity {

    public BaseQuickAdapter adapter;
    public RecyclerView recyclerView;
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public ShootRefreshView shootRefreshView;
    private static final float REFRESH_OFFSET_RATIO = 0.3F;
    public View loadingView;
    public View emptyView;
    public TextView titleView;
    private Dialog popupDialog;

    /**
     * Called once in onCreate, before the adapter is attached and before the first loadPage runs.
     */
    public abstract BaseQuickAdapter createAdapter();

    public abstract void loadPage(boolean isRefresh);

    public void showAddDialog() {
    }

    /**
     * Static bridge the load-more listener calls; it always requests a next page, never a refresh.
     */
    public static void onLoadMoreRequest(AgentBaseActivity activity) {
        activity.loadNextPage();
    }

    /**
     * Inflated without a parent; it also captures shootRefreshView, which the pull callbacks use,
     * so it must run before any pull event.
     */
    private View createRefreshHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.pull_down_refresh_header, null);
        this.shootRefreshView = (ShootRefreshView) header.findViewById(R.id.shoot_view);
        return header;
    }

    private void onAddChannelClick(View view) {
        this.showAddDialog();
        this.popupDialog.dismiss();
    }

    /**
     * Wired only from the popup built in showPopupDialog, so popupDialog is already set when it
     * runs.
     */
    private void onCustomerServiceClick(View view) {
        AppUtils.openOfficialService(this);
        this.popupDialog.dismiss();
    }

    private void onDismissClick(View view) {
        this.popupDialog.dismiss();
    }

    private void loadNextPage() {
        this.loadPage(false);
    }

    public abstract int getPopupLayoutId();

    /**
     * Builds the popup on first use and reuses it afterwards. The add_channel and customer_service
     * entries are optional in the subclass layout, but cancel is looked up without a null check,
     * so every popup layout needs it.
     */
    private void showPopupDialog() {
        if (this.popupDialog == null) {
            this.popupDialog = AppUtils.createBottomDialog(this);
            View popupView = LayoutInflater.from(this).inflate(this.getPopupLayoutId(), null);
            View optionView = popupView.findViewById(R.id.add_channel);
            if (optionView != null) {
                optionView.setOnClickListener(e -> {
                    this.showAddDialog();
                    this.popupDialog.dismiss();
                });
            }

            optionView = popupView.findViewById(R.id.customer_service);
            if (optionView != null) {
                optionView.setOnClickListener(e -> {
                    this.onCustomerServiceClick(e);
                });
            }
            popupView.findViewById(R.id.cancel).setOnClickListener(e -> {
                this.popupDialog.dismiss();
            });
            this.popupDialog.setContentView(popupView);
        }

        this.popupDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_agent_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar_download item opens the popup; other items fall through to the parent.
        if (item.getItemId() == R.id.toolbar_download) {
            showPopupDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing if called before onCreate has set the list.
     */
    public void scrollToTop() {
        RecyclerView view = this.recyclerView;
        if (view == null) {
            return;
        }
        view.smoothScrollToPosition(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.agent_money_record_activity);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.back_white);
        this.bindBackButton();
        this.titleView = toolbar.findViewById(R.id.toolbar_title);
        this.titleView.setTextColor(Color.WHITE);

        this.recyclerView = findViewById(R.id.hot_grid_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(AgentBaseActivity.this));
        this.adapter = this.createAdapter();
        this.adapter.setLoadMoreView(new AdapterAnimation());
        this.adapter.setEnableLoadMore(true);
        // Load-more fires when the list is within five items of its end.
        this.adapter.setPreLoadNumber(5);
        this.adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                AgentBaseActivity.onLoadMoreRequest(AgentBaseActivity.this);
            }
        }, this.recyclerView);

        this.recyclerView.setAdapter(this.adapter);

        this.swipeRefreshLayout = this.findViewById(R.id.swipe_refresh);
        this.swipeRefreshLayout.setHeaderView(this.createRefreshHeader());
        this.swipeRefreshLayout.setTargetScrollWithLayout(true);
        this.swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enable) {
            }

            @Override
            public void onPullDistance(int distance) {
                // Maps pull distance to animation progress, with the first 30% of the header
                // height giving no progress: for a 200 px header a 130 px pull gives ratio 0.65
                // and progress (0.65 - 0.3) / 0.7 = 0.5, a full 200 px pull gives 1, and pulls
                // under 60 px give a negative value.
                float ratio = (float) distance / (float) AgentBaseActivity.this.getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                float progress = (ratio - 0.3F) / 0.7F;
                AgentBaseActivity.this.shootRefreshView.pullProgress(0.0F, progress);
            }

            @Override
            public void onRefresh() {
                // Switches the header to its refreshing animation, then reloads from the first
                // page.
                AgentBaseActivity.this.shootRefreshView.refreshing();
                AgentBaseActivity.this.loadPage(true);
            }
        });

        ImmersionBar.with(this).titleBarMarginTop(R.id.title).statusBarDarkFont(true, 0.2F).navigationBarColorInt(268435455).init();
        // The initial load goes through the next-page path while the adapter is still empty.
        this.loadNextPage();
    }


}
