/*
 * Shows the user's chat sessions as a paged list, fetched 30 at a time through
 * ApiService2.requestSessions. View creation, pull-to-refresh, search submit and search clear all
 * call loadSessions(true), which asks for page 1 and replaces the list. The adapter's load-more
 * callback calls loadSessions(false), which appends the next page. Tapping a row opens
 * ChatActivity for that session, and tapping an avatar opens the other user's profile. The search
 * bar belongs to the host MainActivity and is shown or hidden by the toolbar search item.
 */
package com.sd.huolient.homeui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.SessionBean;
import com.sd.huolient.beans.SessionItemBean;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.messageui.activity.ChatActivity;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import app.util.AppUtils;
import app.util.KeyboardUtils;
import app.common.core.widget.CustomLoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页会话fragment
 * */
public class SessionFragment extends BaseFragment {

    /**
     * Fraction of the header height that must be pulled before the header's progress starts
     * rising; see onPullDistance for the mapping.
     */
    private static final float PULL_OFFSET_RATIO = 0.3f;
    /**
     * Backing list handed to the adapter as its data in onCreateView; loadSessions fills it
     * through the adapter.
     */
    private List<SessionItemBean> sessionItems = new ArrayList<>();
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public ShootRefreshView refreshHeader;
    /**
     * Current visibility of searchView. It starts hidden and flips each time the toolbar search
     * item is selected.
     */
    private int searchVisibility = View.GONE;
    public SessionAdapter sessionAdapter;
    private RecyclerView recyclerView;
    private View searchView;
    private EditText searchEdit;

    private String keyword;
    /**
     * Adapter position of the last tapped row, or -1 before any tap.
     */
    private int selectedPosition = -1;

    /**
     * Also stores refreshHeader, which the pull callbacks and the load callbacks use, so this must
     * run before any refresh or load finishes.
     */
    private View createRefreshHeader() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header,null);
        refreshHeader = headView.findViewById(R.id.shoot_view);
        return headView;
    }

    /**
     * Bit in the result code that asks for the list to be redrawn.
     */
    private static final int FLAG_NOTIFY = 1;

    @Override
    public void scrollToTop(){
        // The list exists only after onCreateView, so earlier calls do nothing.
        if(recyclerView == null) return;
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is read as bit flags: bit 1 redraws the list and bit 2 passes the result
        // on to MainActivity. For example, a code of 3 does both.
        if((resultCode&FLAG_NOTIFY)==FLAG_NOTIFY){
            sessionAdapter.notifyDataSetChanged();
        }
        if((resultCode&2)==2){
            ((MainActivity)getActivity()).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_you_toolbar,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("mamz", "task fragment onCreateView");
        View view = inflater.inflate(R.layout.fragment_hot, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sessionAdapter = new SessionAdapter(sessionItems);
        CustomLoadMoreView loadMoreView = new CustomLoadMoreView();
        sessionAdapter.setLoadMoreView(loadMoreView);
        // Binding to recyclerView lets the adapter call this when the list is scrolled to its end
        // while load-more is enabled.
        sessionAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        },recyclerView);
        sessionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is recorded before the chat screen opens.
                selectedPosition = position;
                ChatActivity.start2(getActivity(), sessionAdapter.getItem(position).getSid(), sessionAdapter.getItem(position).getTarget());
            }
        });
        recyclerView.setAdapter(sessionAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // searchEdit is null when the host supplied no search bar. Otherwise any scroll
                // moves focus off the field and closes the keyboard.
                if (searchEdit != null) {
                    //滚动时让列表获取焦点并隐藏键盘
                    recyclerView.requestFocus();
                    KeyboardUtils.hideKeyboardFromView(getContext(), searchEdit);
                }
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderView(createRefreshHeader());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int y) {
                // Maps the pull distance to header progress: scale = (y/H - 0.3) / 0.7, where H is
                // the header height. y = 0.3H gives 0, y = 0.65H gives 0.5, y = H gives 1, and
                // shorter pulls give negative values.
                float scale = (float) y / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                scale -= PULL_OFFSET_RATIO;
                scale /= 1 - PULL_OFFSET_RATIO;
                refreshHeader.pullProgress(0, scale);
            }

            @Override
            public void onPullEnable(boolean startRefresh) {

            }

            @Override
            public void onRefresh() {
                // The header animation keeps running until a load callback resets it 500 ms after
                // the response.
                refreshHeader.refreshing();
                loadSessions(true);
            }
        });

        // The cast means this fragment only works inside MainActivity. A null view leaves
        // searchEdit null, and the search handlers are not attached.
        searchView = ((MainActivity) getActivity()).getTopIndicatorView(3);
        if (searchView != null) {
            searchEdit = searchView.findViewById(R.id.edit);
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Editor actions without a key event are handled only for the search action.
                    if (event == null && actionId != EditorInfo.IME_ACTION_SEARCH) {
                        return false;
                    }
                    // Reaching this test with a null event means actionId is IME_ACTION_SEARCH, so
                    // the short-circuit never calls getKeyCode on null.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // Loads only on key release or for an action without a key event, but the
                        // press is consumed too, so the search does not run twice.
                        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                            loadSessions(true);
                            //隐藏键盘
                            KeyboardUtils.hideKeyboardFromView(getContext(), searchEdit);
                        }
                        // Search and Enter events are consumed even when they do not trigger a
                        // load.
                        return true;
                    }
                    return false;
                }
            });
            searchView.findViewById(R.id.clear_text).setOnClickListener(clearView -> {
                clearSearch(clearView);
            });
        }
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Empties the field, then reloads the first page.
     */
    private void clearSearch(View clearView) {
        searchEdit.setText("");
        loadSessions(true);
    }


    /**
     * Called by the adapter's load-more listener; appends the page after the loaded items.
     */
    private void loadNextPage() {
        loadSessions(false);
    }


    /**
     * Binds each SessionItemBean to the session_item layout. Load-more is enabled from
     * construction, so the footer can request pages as soon as data is shown.
     */
    public static class SessionAdapter extends BaseQuickAdapter<SessionItemBean, BaseViewHolder> {


        public SessionAdapter(List<SessionItemBean> data) {
            super(R.layout.session_item, data);
            setEnableLoadMore(true);
        }

        /**
         * Opens the profile screen for the session's target user, using the adapter's context.
         */
        private void openProfile(SessionItemBean s, View view) {
            PersonalCenterActivity.startForUid(mContext,s.getTarget().getUid());
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, SessionItemBean session) {
            // The listener is set on every bind because rows are recycled, so each click opens the
            // profile of the session currently shown in that row.
            baseViewHolder.getView(R.id.center_icon).setOnClickListener(v -> openUserProfile(session, v));
            AppUtils.loadImage(mContext,session.getTarget().getAvatar(), (ImageView) baseViewHolder.getView(R.id.center_icon));
            //未读msg 不大于0不显示
            if (Integer.valueOf(session.getUnread_count()) > 0) {
                ((TextView) baseViewHolder.getView(R.id.corner_red_dot)).setText(session.getUnread_count());
                // getUnread_count must hold a decimal integer string, because Integer.valueOf
                // throws on anything else. Both branches set the dot's visibility so that a
                // recycled row never keeps the previous session's dot.
                baseViewHolder.getView(R.id.corner_red_dot).setVisibility(View.VISIBLE);
            } else {
                baseViewHolder.getView(R.id.corner_red_dot).setVisibility(View.GONE);
            }
            ((TextView) baseViewHolder.getView(R.id.last_msg)).setText(session.getNew_msg());
            ((TextView) baseViewHolder.getView(R.id.target_user_name)).setText(session.getTarget().getUsername());
            ((TextView) baseViewHolder.getView(R.id.latest_message_time)).setText(session.getTime());
        }




        /**
         * Used by the avatar click listener in convert.
         */
        public void openUserProfile(SessionItemBean session, View v) {
            PersonalCenterActivity.startForUid(mContext,session.getTarget().getUid());
        }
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item does nothing when the host gave no search bar. Hiding the bar also closes the
        // keyboard.
        if(item.getItemId() == R.id.toolbar_search && searchView != null){
            if (searchVisibility == View.GONE) {
                searchVisibility = View.VISIBLE;
            } else {
                searchVisibility = View.GONE;
                //隐藏键盘
                KeyboardUtils.hideKeyboardFromView(getContext(), searchEdit);
            }
            searchView.setVisibility(searchVisibility);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e("mamz", "task fragment onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has already built the adapter here, so this first load is not skipped by
        // the null check in loadSessions.
        loadSessions(true);
    }


    public void loadSessions(boolean isFirst) {
        // Loads requested before onCreateView are dropped.
        if (sessionAdapter == null) return;
        if (isFirst) {
            // A first-page load ends any pending load-more state, so the footer can trigger again
            // once the new list is in place.
            sessionAdapter.loadMoreComplete();
        }
        // The first load always asks for page 1. Later loads ask for the page after those
        // AppSession.countPages counts over the items already in the adapter.
        String page = isFirst ? "1" : AppSession.countPages(sessionAdapter.getData()) + 1 + "";
        // The page size sent is "30", the same number onSuccess compares against. For example, if
        // countPages returns 2 for the current data, a later load asks for page "3".
        ApiService2.requestSessions(getAppContext(), page, "30", new LoadingObserver<SessionBean>(getAppContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // The header is reset after a 500 ms delay, matching the success path. Load-more
                // is marked failed on first-page loads as well as later ones.
                refreshHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        refreshHeader.reset();
                    }
                }, 500);
                sessionAdapter.loadMoreFail();
            }

            @Override
            public void onSuccess(SessionBean list) {
                if (isFirst) {
                    // For a first-page load the old rows are removed before the new ones are
                    // added, so results from a refresh or search replace the list rather than
                    // adding to it.
                    sessionAdapter.getData().clear();
                    sessionAdapter.notifyDataSetChanged();
                    sessionAdapter.getData().addAll(list.getList());
                    sessionAdapter.notifyDataSetChanged();
                    refreshHeader.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            refreshHeader.reset();
                        }
                    }, 500);
                } else {
                    // Later pages are appended after the existing rows.
                    sessionAdapter.addData(list.getList());
                }
                // A full page of 30 keeps load-more active, and a shorter page ends it with the
                // end footer shown. For example, 45 sessions arrive as 30 and then 15. If a final
                // page holds exactly 30, one more request returns fewer items and only then ends
                // loading.
                if (list.getList().size() == 30) {
                    sessionAdapter.loadMoreComplete();
                } else {
                    sessionAdapter.loadMoreEnd(false);
                }
            }
        });
    }
}
