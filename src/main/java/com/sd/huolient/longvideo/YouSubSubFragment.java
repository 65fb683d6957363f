/*
 * Shows a paged list of the channels a given user subscribes to, 30 rows per page, for the user id
 * passed to setUid. The first load starts once both the uid and the view exist: onViewCreated
 * starts it if the uid came first, and setUid starts it if the view came first. Pull-to-refresh
 * requests page 1 and replaces the list, while scrolling near the end requests the page after the
 * rows already held and appends it. Each row opens its channel on tap, and its "more" button opens
 * a popup that can open the channel or subscribe to it. The subscribe action is hidden when the
 * uid is the signed-in user.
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
import android.util.Log;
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

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import app.util.AppToast;
import app.util.AppUtils;
import app.util.DisplayUtils;
import app.adapter.AdapterAnimation;

import java.util.ArrayList;
import java.util.List;

public class YouSubSubFragment extends BaseFragment {

    /**
     * Bit flag tested against the result code in onActivityResult; any result code with this bit
     * set makes the list redraw.
     */
    private static final int RESULT_REFRESH = 0x1;
    /**
     * Share of the header height that must be dragged before the shoot animation starts, so drags
     * from 0.3 to 1.0 header heights map onto progress 0 to 1.
     */
    private static final float PULL_OFFSET = 0.3f;

    public SuperSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    public YouSubListAdapter adapter;
    public ShootRefreshView shootRefreshView;
    /**
     * User whose subscriptions are listed; it is also compared with the session user to decide
     * whether the popup offers subscribing.
     */
    private String uid;

    /**
     * Rows shown by the adapter; getPageCount turns its size into the next page number.
     */
    private List<YouSubItemBean> items = new ArrayList<YouSubItemBean>();

    /**
     * Keeps the ShootRefreshView from the header so the pull, refresh and request callbacks can
     * drive its animation.
     */
    private View createRefreshHeader() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = (ShootRefreshView) view.findViewById(R.id.shoot_view);
        return view;
    }

    /**
     * Renders one subscribed channel per row and routes the row's "more" button to the action
     * popup of the enclosing fragment.
     */
    public class YouSubListAdapter extends BaseQuickAdapter<YouSubItemBean, BaseViewHolder> {

        public YouSubListAdapter(Context context, List<YouSubItemBean> mDatas, int layoutId) {
            super(layoutId,mDatas);
            setEnableLoadMore(true);
            // Load-more fires once the list scrolls within six rows of its end, and that ends in
            // requestList(false).
            setPreLoadNumber(6);
        }

        public void onMoreClicked(View anchorView, YouSubItemBean item, View view) {
            showActionPopup(anchorView, item);
        }


        @Override
        public void convert(final BaseViewHolder holder, YouSubItemBean item) {
            ImageView ivAvatar = holder.getView(R.id.avatar);
            TextView tvNickname = holder.getView(R.id.user_name);
            TextView tvBrief = holder.getView(R.id.brief);

            // The avatar gets both the raw picture value and the URL built from it, and the
            // placeholder covers the time until the image arrives.
            AppUtils.loadImageWithPlaceholder(mContext, item.getChannel_pic(), AppUtils.buildAvatarUrl(mContext, item.getChannel_pic()), ivAvatar);
            tvNickname.setText(AppUtils.decodeCharCodes(item.getChannel_name()));

            final View anchorView = holder.getView(R.id.search_more);
            // The listener is set on every bind because rows are recycled, so each binding must
            // capture its own item.
            anchorView.setOnClickListener(v -> onMoreClicked(anchorView, item, v));
        }
    }

    private void openChannel(YouSubItemBean item,final PopupWindow popup,View v) {
        YouChannelActivity.start(getActivity(), item.getChannel_id(), item.getChannel_name());
        popup.dismiss();
    }

    private void subscribeChannel(YouSubItemBean item, final PopupWindow popup, View v) {
        // The channel id, name and picture are all sent, and the result only reaches the user as a
        // toast.
        ApiService2.subscribeChannel(getAppContext(), item.getChannel_id(), item.getChannel_name(),item.getChannel_pic(), new LoadingObserver<Object>(getAppContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                AppToast.showLongBottom("订阅失败");
            }

            @Override
            public void onSuccess(Object result) {
                AppToast.showLongBottom("订阅成功");
            }
        });
        // The popup closes right away without waiting for the request. A failed subscribe is logged
        // and shown in a toast.
        popup.dismiss();
    }

    // Number of pages of 30 items already loaded
    private int getPageCount() {
        // With 45 rows, 45 % 30 is 15, so the count is 45 / 30 + 1 = 2; with 60 rows it is exactly
        // 2; with none it is 0, so the next request asks for page 1.
        if (items.size() % 30 == 0) {
            return items.size() / 30;
        }
        return items.size() / 30 + 1;
    }

    private void loadFirstPage() {
        // Requests the page after those already held rather than always page 1, so with 30 rows
        // held it asks for page 2.
        requestList(false);
    }

    private void showActionPopup(View view, final YouSubItemBean item) {
        final PopupWindow popup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        // Focus, outside touch and a background drawable together let a tap outside the popup or
        // the back key close it.
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0x40000000));
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Dims the whole activity window to 40% while the popup is open, and the dismiss listener
        // below sets it back to full.
        params.alpha = 0.4f;
        getActivity().getWindow().setAttributes(params);

        View popupContentView = LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null);

        View btn = popupContentView.findViewById(R.id.action_channel);
        btn.setOnClickListener((v) -> {
            openChannel(item, popup, v);
        });

        TextView btn2 = (TextView) popupContentView.findViewById(R.id.action_collect);
        // Viewing the signed-in user's own list, so subscribing is hidden together with its
        // divider line.
        if (uid.equals(AppSession.getUid(getAppContext()))) {
            popupContentView.findViewById(R.id.line1).setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
        } else {
            btn2.setText("订阅");
            btn2.setOnClickListener((v) -> {
                subscribeChannel(item, popup, v);
            });
        }

        popup.setContentView(popupContentView);
        // Shifts the popup 160dp to the left and up by the anchor's height, so it sits over the
        // row's button instead of below it.
        popup.showAsDropDown(view, -DisplayUtils.dpToPx(getAppContext(), 160f), -view.getHeight());
        // Runs on every way the popup closes (opening a channel, subscribing or a tap outside), so
        // the window never stays dimmed.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
    }

    @Override
    public void scrollToTop() {
        // Called before the view exists, there is nothing to scroll.
        if (recyclerView == null) {
            return;
        }
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 3 sets both bits, so the list redraws and the result is also handed to
        // MainActivity; code 2 only forwards.
        if ((resultCode & RESULT_REFRESH) == RESULT_REFRESH) {
            adapter.notifyDataSetChanged();
        }
        if ((resultCode & 2) == 2) {
            ((MainActivity)getActivity()).onActivityResult(requestCode, resultCode, data);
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
        recyclerView = (RecyclerView) view.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new YouSubListAdapter(getContext(), items,R.layout.you_sub_item);
        adapter.setLoadMoreView(new AdapterAnimation());
        // Reaching the end of the list requests the next page through loadFirstPage.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadFirstPage();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the same channel screen that the popup's open action uses.
                YouSubItemBean item = items.get(position);
                YouChannelActivity.start(getActivity(), item.getChannel_id(), item.getChannel_name());
            }
        });
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderView(createRefreshHeader());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int maxOverDragY) {
                // With a 200px header, a 100px drag gives 0.5 and progress (0.5 - 0.3) / 0.7 ≈
                // 0.29; a 60px drag gives 0, and shorter drags give negative values.
                float value = (float) maxOverDragY / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                float duration = (value - PULL_OFFSET) / (1 - PULL_OFFSET);
                shootRefreshView.pullProgress(0, duration);
            }

            @Override
            public void onRefresh() {
                shootRefreshView.refreshing();
                // A refresh always requests page 1 and replaces the rows in onSuccess.
                requestList(true);
            }

            @Override
            public void onPullEnable(boolean refresh) {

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

        // Covers the case where setUid ran before the view was built, when setUid itself could not
        // load yet.
        if (!TextUtils.isEmpty(uid)) {
            loadFirstPage();
        }
    }

    public void requestList(final boolean refresh) {
        // Without the adapter there is nowhere to put rows, so calls made before onCreateView are
        // dropped.
        if (adapter == null) {
            return;
        }

        if (refresh) {
            // Closes any pending load-more state before page 1 is fetched.
            adapter.loadMoreComplete();
        }

        // Page numbers are 1-based strings; when not refreshing, 30 rows held gives "2".
        String page = refresh ? "1" : "" + (getPageCount() + 1);
        ApiService2.getSubChannelList(getAppContext(),
                        uid,
                        page, "30", new LoadingObserver<BaseListBean<YouSubItemBean>>(getAppContext()) {
                    @Override
                    public void onFailure(Throwable e, String msg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                        // The header is stopped after 500ms on failure too, so the refresh spinner
                        // never hangs.
                        shootRefreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                shootRefreshView.reset();
                            }
                        }, 500);
                        adapter.loadMoreFail();
                    }

                    @Override
                    public void onSuccess(BaseListBean<YouSubItemBean> result) {
                        if (refresh) {
                            // Clears first and then adds the new page, so a refresh never mixes
                            // old and new rows.
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                            adapter.getData().addAll(result.getList());
                            adapter.notifyDataSetChanged();
                            shootRefreshView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                    shootRefreshView.reset();
                                }
                            }, 500);
                        } else {
                            // Appends to the end and leaves the rows already held in place.
                            adapter.addData(result.getList());
                        }

                        // A full page of 30 means more may follow; a shorter page ends load-more,
                        // which also stops getPageCount from rounding up a partial page into a
                        // repeat request.
                        if (result.getList().size() == 30) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd(false);
                        }
                    }
                });
    }

    /**
     * Changing the uid after the view exists reloads at once through loadFirstPage.
     */
    public void setUid(String uid) {
        this.uid = uid;
        if (adapter != null) {
            loadFirstPage();
        }
    }
}
