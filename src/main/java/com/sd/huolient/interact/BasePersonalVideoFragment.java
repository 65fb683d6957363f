/*
 * Shows one user's videos as a three-column grid that loads 30 items per page from an endpoint
 * each subclass supplies. The adapter is built on the list AppSession keeps for getCacheType().
 * The grid, the page number used for the next request and the player opened on tap all rely on
 * that cached list. The first page loads once the view is created, later pages load when the
 * adapter asks for more, and the cache is cleared when the fragment detaches. The host activity
 * must be a PersonalCenterActivity, since clicks and results cast to it.
 */
package com.sd.huolient.interact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sd.huolient.R;
import com.sd.huolient.base.MyGridLayoutManager;
import com.sd.huolient.base.SpaceItemDecoration;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.PersonalVideoListItemBean;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.playerui.TikTokActivity;

import app.adapter.AdapterAnimation;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import app.util.DisplayUtils;
import app.common.CommonUtils;

public abstract class BasePersonalVideoFragment extends BaseFragment {
    /**
     * Source type handed to TikTokActivity on each item click, together with the cache type and
     * position.
     */
    public static final int PLAYER_SOURCE_TYPE = 1;
    public RecyclerView videoGrid;
    public PersonalVideoListAdapter adapter;
    private String userId;
    private View emptyView;

    public abstract String getUrl();

    /**
     * Key into AppSession for the cached item list and its page count, so subclasses with
     * different keys keep separate lists.
     */
    public abstract int getCacheType();

    @Override
    public void scrollToTop() {
        if (videoGrid == null) {
            return;
        }
        videoGrid.smoothScrollToPosition(0);
    }

    public void loadNextPage() {
        loadPage(false);
    }

    /**
     * A refresh asks for page 1 and replaces the rows. Otherwise it asks for the page after
     * AppSession's count for this cache type and appends. The page size is fixed at 30.
     */
    public void loadPage(final boolean refresh) {
        String page;
        if (refresh) {
            page = "1";
        } else {
            int curPage = AppSession.getPageCount(getCacheType());
            // The page number is sent as a string: a count of 2 requests page "3".
            page = CommonUtils.newBuilder("").append(curPage + 1).toString();
        }
        ApiService2.getVideoList(getAppContext(), getUrl(), userId, page, "30", new LoadingObserver<BaseListBean<PersonalVideoListItemBean>>(getAppContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logJoined("onError: e:", e, " msg:", msg, "trace");
                // Marks the load-more attempt as failed. Rows already shown stay.
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<PersonalVideoListItemBean> bean) {
                if (refresh) {
                    adapter.replaceData(bean.getList());
                } else {
                    adapter.addData(bean.getList());
                }
                // A full page of 30 means more may follow, so paging stays open. A shorter page,
                // including an empty one, ends it: 30 items calls loadMoreComplete, and 12 calls
                // loadMoreEnd.
                if (bean.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only bit 4 of the result code is tested: 4 or 5 triggers the update, 3 does not. The
        // grid is redrawn from the shared cache and the host reloads its video lists.
        int updateFlags = resultCode & 4;
        if (updateFlags == 4) {
            adapter.notifyDataSetChanged();
            ((PersonalCenterActivity) getActivity()).refreshVideoLists();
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
        // getArguments() must carry a "uid" string. It is also compared below with the signed-in
        // uid.
        userId = getArguments().getString("uid");
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        videoGrid = (RecyclerView) view.findViewById(R.id.hot_grid_view);
        videoGrid.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(getContext(), 2.0F)));
        // The grid has three columns with a 2 dp gap between cells.
        videoGrid.setLayoutManager(new MyGridLayoutManager(getContext(), 3));
        // Built on AppSession's list for this cache type, so any items already cached show before
        // the first network load.
        adapter = new PersonalVideoListAdapter(getContext(), AppSession.getItemList(getCacheType()), R.layout.hot_grid_item);
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, videoGrid);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The player receives the cache type and position rather than the item, so it
                // reads the same cached list. Whether it may modify items comes from the host's
                // isSelfProfile().
                TikTokActivity.launchFromFragmentModifiable(BasePersonalVideoFragment.this, PLAYER_SOURCE_TYPE, getCacheType(), position, ((PersonalCenterActivity) getActivity()).isSelfProfile());
            }
        });
        videoGrid.setAdapter(adapter);
        emptyView = inflater.inflate(R.layout.peronal_video_list_empty, null);
        // On another user's profile, the empty view's description is replaced with a different
        // text.
        if (!userId.equals(AppSession.getUid(getAppContext()))) {
            ((TextView) emptyView.findViewById(R.id.description)).setText("没有更多作品了");
        }
        adapter.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Drops the cached list for this cache type, so the next attach starts from an empty list
        // and page count.
        AppSession.clearItems(getCacheType());
        super.onDetach();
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
        // The first load goes through loadNextPage, so its page number comes from AppSession's
        // count for this cache type.
        loadNextPage();
    }
}
