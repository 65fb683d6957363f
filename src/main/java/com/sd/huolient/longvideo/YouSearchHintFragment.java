/*
 * Shows search suggestions for the keyword the activity passes in. setKeyword stores the keyword
 * and, once the view exists, fetches hints. onCreateView builds the list inside a RefreshView that
 * switches between loading, content and retry, and reloads on retry. A reply for a keyword that
 * has since changed is dropped, so a slow answer cannot overwrite newer hints. Tapping a hint
 * passes its decoded text to the host's search, so the host must be a YouSearchActivity.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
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
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.globalstatic.BaseFragment;

import app.common.CommonUtils;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class YouSearchHintFragment extends BaseFragment {

    private List<String> hintItems = new ArrayList<>();
    private RecyclerView hintRecycler;
    /**
     * Stays null until onCreateView, so loadHints and setKeyword use it as a sign that the view
     * exists.
     */
    public YouSearchHintAdapter hintAdapter;

    private RefreshView refreshView;

    private String keyword;

    public class YouSearchHintAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public YouSearchHintAdapter(Context context, List<String> mDatas, int layoutId) {
            super(layoutId, mDatas);
        }

        @Override
        public void convert(BaseViewHolder helper, String item) {
            TextView wordsText = helper.getView(R.id.words);
            // Items are kept in the form the server returned and are decoded only for display and
            // on click.
            wordsText.setText(AppUtils.decodeCharCodes(item));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean isReady() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static RecyclerView getRecycler(YouSearchHintFragment fragment) {
        return fragment.hintRecycler;
    }

    public static RefreshView getRefreshView(YouSearchHintFragment fragment) {
        return fragment.refreshView;
    }

    @Override
    public void scrollToTop() {
        if (hintRecycler == null) {
            return;
        }
        hintRecycler.smoothScrollToPosition(0);
    }

    public void loadHints() {

        // Before the view exists there is no list to fill, so the request is skipped.
        if (hintAdapter == null) return;

        if (isReady()) {
            refreshView.showLoading();
        }

        // Captures the keyword this request is for, so the reply can be checked against the
        // current one.
        final String requestKeyword = keyword;
        ApiService2.getSearchHints(getAppContext(), keyword, new LoadingObserver<BaseListBean<String>>(getAppContext()) {
            @Override
            public void onSuccess(BaseListBean<String> result) {
                // If setKeyword changed the keyword while this request was in flight, the stale
                // result is ignored.
                if (!TextUtils.equals(requestKeyword, keyword)) return;
                // Old hints are cleared and the view notified before the new list is appended.
                hintAdapter.getData().clear();
                hintAdapter.notifyDataSetChanged();
                hintAdapter.addData(result.getList());
                if (isReady()) {
                    refreshView.showContent();
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
                if (isReady()) {
                    // Shows the retry state, whose loadData calls loadHints again.
                    refreshView.showRetry();
                }
            }
        });
    }

    /**
     * Before onCreateView the keyword is only stored; onCreateView loads it later.
     */
    public void setKeyword(String key) {
        keyword = key;
        if (hintAdapter != null) {
            loadHints();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The list is built in code and wrapped by the RefreshView, which is what this method
        // returns.
        hintRecycler = new RecyclerView(getContext());
        hintRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        hintRecycler.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        hintRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        hintAdapter = new YouSearchHintAdapter(getContext(), hintItems, R.layout.you_search_hint_item);
        hintAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ((YouSearchActivity) getActivity()).search(AppUtils.decodeCharCodes(hintAdapter.getItem(position)));
            }
        });
        hintRecycler.setAdapter(hintAdapter);
        // The RefreshView's content is the recycler, and its retry reloads hints.
        refreshView = new RefreshView(getContext()) {
            @Override
            public void loadData() {
                loadHints();
            }

            @Override
            public View getContentView() {
                return getRecycler(YouSearchHintFragment.this);
            }
        };
        // keyword is null only if setKeyword was never called; YouSearchActivity sets "" before
        // adding this fragment, so a load happens here.
        if (keyword != null) {
            loadHints();
        }
        return refreshView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
