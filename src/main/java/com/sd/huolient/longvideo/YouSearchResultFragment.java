/*
 * Shows video search results for a keyword and an optional sort value, using search type 3 of the
 * shared list base class. prepareSearch stores both and reloads if the list exists. Each refresh
 * also records the keyword through ApiService2.recordSearch, which only logs failures. loadMore
 * copies the keyword and sort into pageParams before delegating, so later pages use the same
 * query.
 */
package com.sd.huolient.longvideo;

import android.util.Log;

import com.sd.huolient.FireEntApplication;

import app.common.CommonUtils;
import app.network.ApiService2;
import app.network.LoadingObserver;

public class YouSearchResultFragment extends BaseYouVideoListFragment {

    private String keyword;
    private String sortParam;

    private void searchVideos(String keyword) {
        FireEntApplication app = FireEntApplication.instance;
        ApiService2.recordSearch(app, keyword, new LoadingObserver<Object>(app) {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
            }
        });
    }

    public void prepareSearch(String keyword, String sp) {
        Log.e("mamz", "prepareSearch");
        this.keyword = keyword;
        this.sortParam = sp;
        // Before the adapter exists, the values are only stored.
        if (adapter != null) {
            refreshData();
        }
    }

    @Override
    public String getQueryKey() {
        return keyword;
    }

    @Override
    public String getExtraParam() {
        return sortParam;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Each refresh, including one after a sort change, records the keyword again.
        searchVideos(keyword);
    }

    @Override
    public void loadMore() {
        pageParams.setWords(getQueryKey());
        pageParams.setSp(getExtraParam());
        super.loadMore();
    }

    @Override
    public String getEmptyMessage() {
        return "没有搜到相关视频";
    }

    @Override
    public int getSearchType() {
        return 3;
    }
}
