/*
 * Lists the user's favorite videos, reusing the base grid, pull-to-refresh and load-more wiring
 * but replacing how pages are fetched and which item type is shown. loadData pages by page number
 * rather than by last id, fetching favorites for the session uid 30 at a time. setupAdapter
 * installs an inner adapter for YouMoreListItemBean, so the base class's casts to
 * IndexVideoListAdapter are never reached here. Item clicks choose between the long-video player
 * and the index video player by the item's type.
 */
package com.sd.huolient.indexvideo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.longvideo.LongVideoPlayerActivity;

import app.adapter.AdapterAnimation;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import app.util.AppUtils;
import app.common.CommonUtils;

import java.util.List;

public class IndexVideoFavFragment extends BaseIndexVideoListFragment {

    @Override
    public void loadData(final boolean refresh) {
        if (adapter == null) return;
        if (refresh) adapter.loadMoreComplete();
        final String page;
        // A refresh always asks for page "1". Otherwise the page is one past what
        // AppSession.countPages reports for the loaded items; for example, if it reports 2, page
        // "3" is requested.
        if (refresh) {
            page = "1";
        } else {
            page = CommonUtils.newStringBuilder("").append(AppSession.countPages(adapter.getData()) + 1).toString();
        }
        // Favorites are fetched for the uid stored in the session, with the same page size of 30
        // that the full-page check below relies on.
        ApiService2.getFavList(getAppContext(), AppSession.getUid(getAppContext()), page, "30", new LoadingObserver<BaseListBean<YouMoreListItemBean>>(getAppContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
                final View referenceView = shootRefreshView;
                CommonUtils.getHandler(referenceView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<YouMoreListItemBean> result) {
                if (refresh) {
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    adapter.getData().addAll(result.getList());
                    adapter.notifyDataSetChanged();

                    final View referenceView = shootRefreshView;
                    CommonUtils.getHandler(referenceView).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500);
                } else {
                    adapter.addData(result.getList());
                }

                // 小于一页，意味着加载完毕
                if (result.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }

    @Override
    public String getApiName() {
        return "getList";
    }

    @Override
    public void setupAdapter() {
        // A different item type from the base class, which is why loadData and the click handler
        // are overridden rather than inherited.
        adapter = new IndexVideoListFavAdapter(getContext(), null, R.layout.layout_downloaded_list_item_old);
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                YouMoreListItemBean item = (YouMoreListItemBean) IndexVideoFavFragment.this.adapter.getItem(position);
                // Type "0" opens the long-video player with the item's video id, favorite flag,
                // title, length and channel. Any other type, including null, opens the short-video
                // player.
                if ("0".equals(item.getType())) {
                    LongVideoPlayerActivity.startWithExtras(getActivity(), item.getVideo_id(), 22, "1".equals(item.getIs_fav()), item.getTitle(), item.getLength(), -1, item.getChannel_id(), item.getChannel_name());
                } else {
                    IndexVideoPlayerActivity.start(getActivity(), item.getId(), item.getSrc(), item.getPic());
                }
            }
        });
    }

    /**
     * An inner, non-static class, so each instance holds a reference to its fragment.
     */
    public class IndexVideoListFavAdapter extends BaseQuickAdapter<YouMoreListItemBean, BaseViewHolder> {
        public IndexVideoListFavAdapter(Context context, List<YouMoreListItemBean> mDatas, int itemLayoutId) {
            super(itemLayoutId, mDatas);
            setEnableLoadMore(true);
            setPreLoadNumber(6);
        }

        @Override
        protected void convert(BaseViewHolder helper, YouMoreListItemBean item) {
            ImageView imageView = (ImageView) helper.getView(R.id.pic);
            TextView nameView = (TextView) helper.getView(R.id.download_name);
            TextView timeView = (TextView) helper.getView(R.id.download_timestamp);
            // The cover URL is built from getVideo_id, whereas IndexVideoListAdapter builds it
            // from getId.
            AppUtils.loadImageWithPlaceholder(mContext, item.getPic(), AppUtils.buildYouPicCoverUrl(mContext, item.getVideo_id()), imageView);
            nameView.setText(AppUtils.decodeCharCodes(item.getTitle()));
            timeView.setText(item.getLength());
        }
    }
}
