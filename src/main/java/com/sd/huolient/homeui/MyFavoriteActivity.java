/*
 * Shows the user's favorite videos in a three-column grid that loads 30 items per page from
 * "/fav/getList". The adapter's list comes from AppSession.getItemList(2), and the next page
 * number comes from AppSession.getPageCount(2). onDestroy calls AppSession.clearItems(2) for that
 * same key. Load-more stops once a page returns fewer than 30 items.
 */
package com.sd.huolient.homeui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sd.huolient.R;
import com.sd.huolient.base.SpaceItemDecoration;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.globalstatic.BaseActivity;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import app.util.AppUtils;
import app.util.DisplayUtils;
import app.common.CommonUtils;

public class MyFavoriteActivity extends BaseActivity {
    private RecyclerView favoriteList;
    private VideoListAdapter adapter;
    private static final int FAVORITE_PAGE_TYPE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_activity);
        setDefaultStatusBarColor();
        setToolbarTitle("收藏");
        bindBackButton();
        favoriteList = (RecyclerView) findViewById(R.id.hot_grid_view);
        // Adds 2dp of spacing between cells, converted to pixels for the screen density.
        favoriteList.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(this, 2.0F)));
        favoriteList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new VideoListAdapter(this, AppSession.getItemList(2), R.layout.hot_grid_item);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadFavorites();
            }
        }, favoriteList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        // Shown in place of the grid while the favorites list is empty.
        adapter.setEmptyView(AppUtils.createCenteredTextView(this, "您还没有任何收藏哦"));
        favoriteList.setAdapter(adapter);
        loadFavorites();
    }

    private void loadFavorites() {
        ApiService2.requestFavorites(
               getApplicationContext(),
                "/fav/getList",
                CommonUtils.newBuilder("").append(AppSession.getPageCount(2) + 1).toString(),
                "30",
                new LoadingObserver<BaseListBean<HotVideoListItemBean>>(getApplicationContext()) {
                    @Override
                    public void onFailure(Throwable e, String msg) {
                        CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
                        adapter.loadMoreFail();
                    }

                    @Override
                    public void onSuccess(BaseListBean<HotVideoListItemBean> bean) {
                        adapter.addData(bean.getList());
                        // A full page of 30 allows another request; a shorter page ends paging and
                        // hides the footer.
                        if (bean.getList().size() == 30) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd(true);
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_toolbar, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyFavoriteActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, for key 2, the same key used by getItemList and
        // getPageCount.
        AppSession.clearItems(2);
        super.onDestroy();
    }
}
