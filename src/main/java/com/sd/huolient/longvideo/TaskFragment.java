/*
 * Shows a pull-to-refresh, paged list of tasks: two built-in invite entries first, then server
 * tasks fetched 30 per page and filtered by the keyword in the search bar. loadTasks is the one
 * fetch path. Pull-to-refresh, view creation, a search submit and the clear button ask it for page
 * 1. The adapter's load-more callback asks for the next page, worked out from how many items are
 * already held. taskList is handed to TaskAdapter as its data, and getPageCount and row clicks
 * read it directly. Taps send built-in entries to sharing or the invite-code dialog and server
 * entries to their URL.
 */
package com.sd.huolient.longvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.agent.AgentCenterActivity;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.TaskItemBean;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.homeui.MemberActivity;
import com.sd.huolient.homeui.ShareActivity;

import app.common.CommonUtils;
import app.adapter.AdapterAnimation;
import app.session.AppSession;
import app.download.TaskItemClickListener;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;
import app.util.DisplayUtils;
import app.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends BaseFragment {
    /**
     * Taken from the host MainActivity's top indicator slot 3 in onCreateView and may be null, in
     * which case searchEdit stays null too.
     */
    private View searchBar;
    private EditText searchEdit;
    /**
     * Remembered separately from the view so getSearchBarVisibility can report the last state set
     * by the toolbar search toggle.
     */
    private int searchBarVisibility = View.GONE;
    /**
     * Backing list for the adapter; getPageCount and row clicks index it directly, so they rely on
     * the adapter filling this same list.
     */
    private List<TaskItemBean> taskList = new ArrayList<>();
    private String keyword;
    /**
     * Fraction of the header height that must be pulled before the shoot animation starts to
     * progress.
     */
    private static final float PULL_RATIO_OFFSET = 0.30f;
    /**
     * Bit tested in resultCode by onActivityResult; other bits are read independently.
     */
    private static final int RESULT_REFRESH_FLAG = 0x01;
    private RecyclerView recyclerView;

    public TaskAdapter adapter;
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public ShootRefreshView shootRefreshView;

    /**
     * Must run before any pull callback, because onRefresh and onPullDistance call into the
     * shootRefreshView set here.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = (ShootRefreshView) headerView.findViewById(R.id.shoot_view);
        return headerView;
    }

    /**
     * Server pages held so far, not counting the two built-in entries and rounding up a partial
     * page: 62 entries gives 2, 63 gives 3, and 2 gives 0.
     */
    private int getPageCount() {
        int serverCount = Math.max(0, taskList.size() - 2);
        if (serverCount % 30 == 0)
            return serverCount / 30;

        return serverCount / 30 + 1;
    }

    /**
     * Fetches one page and either replaces the list (first page) or appends to it, then sets the
     * adapter's load-more state from the page size. Results arrive asynchronously through the
     * LoadingObserver callbacks.
     */
    public void loadTasks(final boolean isFirstPage) {
        // Before onCreateView the adapter does not exist yet, so early calls are ignored.
        if (adapter == null)
            return;

        // Resets any finished or failed load-more state, so paging can start again after a refresh
        // or a new search.
        if (isFirstPage)
            adapter.loadMoreComplete();

        // The current search text is sent with every page, so a later page keeps the same filter
        // only while the text is unchanged.
        keyword  = searchEdit.getText().toString();
        // Next page is getPageCount() + 1; for example, 62 entries asks for page 3. The "30" page
        // size below must stay in step with the 30 used in getPageCount and in the full-page
        // check.
        String page = isFirstPage ? "1" : String.valueOf(getPageCount() + 1);
        ApiService2.getTaskList(getAppContext(), keyword, page, "30", new LoadingObserver<BaseListBean<TaskItemBean>>(getAppContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
                // The refresh spinner and header animation are stopped after a 500 ms delay rather
                // than at once; the same delay is used on success.
                CommonUtils.viewOf(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                // Puts the footer into its failed state so the user can retry the next page.
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(final BaseListBean<TaskItemBean> baseListBean) {
                if (isFirstPage) {
                    // The first notify clears the view before the built-in entries and the new
                    // server list are added, so the two defaults always come first.
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    adapter.getData().addAll(buildDefaultTasks());
                    adapter.getData().addAll(baseListBean.getList());
                    adapter.notifyDataSetChanged();
                    CommonUtils.viewOf(shootRefreshView).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500);
                } else {
                    adapter.addData(baseListBean.getList());
                }
                // A full page of 30 means more may follow; a shorter page, even an empty one, ends
                // paging with the footer still shown.
                if (baseListBean.getList().size() == 30)
                    adapter.loadMoreComplete();
                else
                    adapter.loadMoreEnd(false);
            }
        });
    }

    @Override
    public void scrollToTop() {
        if (recyclerView == null)
            return;

        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags; for example 3 both refreshes the rows and is forwarded
        // to MainActivity, 2 is only forwarded, and 1 only refreshes.
        if ((resultCode & RESULT_REFRESH_FLAG) == RESULT_REFRESH_FLAG) {
            adapter.notifyDataSetChanged();
        }
        // Results with bit 2 set are passed on to the hosting MainActivity as well.
        if ((resultCode & 2) == 2) {
            ((MainActivity)getActivity()).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_you_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("mamz", "task fragment onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_hot, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.hot_grid_view);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        adapter = new TaskAdapter(getContext(), taskList, R.layout.task_item);
        // The adapter calls requestLoadMore when the list nears its end; the listener is bound to
        // this recyclerView.
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                TaskFragment.this.requestLoadMore();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes taskList; the ids "-1" and "-2" mark the built-in entries, and
                // any other id opens the item's URL.
                TaskItemBean taskItemBean = taskList.get(position);
                if ("-1".equals(taskItemBean.getId())) {
                    ShareActivity.start(TaskFragment.this.getActivity());
                } else if ("-2".equals(taskItemBean.getId())) {
                    TaskFragment.this.showInviteCodeDialog();
                } else {
                    TaskFragment.this.openUrl(taskItemBean.getUrl());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll moves focus to the list and hides the soft keyboard, but only when a
                // search field exists.
                if (searchEdit != null) {
                    TaskFragment.this.recyclerView.requestFocus();
                    KeyboardUtils.hideKeyboardFromView(TaskFragment.this.getContext(), searchEdit);
                }
            }
        });
        swipeRefreshLayout = (SuperSwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts the header animation, then reloads from page 1; loadTasks stops the
                // animation when the request finishes.
                shootRefreshView.refreshing();
                loadTasks(true);
            }

            @Override
            public void onPullDistance(int progress) {
                // The pull distance is scaled by header height and shifted by PULL_RATIO_OFFSET:
                // with a 100 px header, 30 px gives 0, 65 px gives 0.5 and 100 px gives 1; pulls
                // under 30 px give a negative ratio.
                float ratio = (float) progress;
                ratio /= (float)getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
                ratio = (ratio - PULL_RATIO_OFFSET) / (1 - PULL_RATIO_OFFSET);
                shootRefreshView.pullProgress(0.0f, ratio);
            }

            @Override
            public void onPullEnable(boolean canRefresh) {
            }
        });
        // Slot 3 of MainActivity's top indicators holds this tab's search bar; the search and
        // clear listeners are wired only when it exists.
        searchBar = ((MainActivity)getActivity()).getTopIndicatorView(3);
        if (searchBar != null) {
            searchEdit = (EditText)searchBar.findViewById(R.id.edit);
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Actions that come without a key event return false, so the system's default
                    // handling runs.
                    if (event == null)
                        return false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // Reloading only on ACTION_UP keeps one key press from searching twice,
                        // while returning true consumes the DOWN event as well.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            loadTasks(true);
                            KeyboardUtils.hideKeyboardFromView(TaskFragment.this.getContext(), searchEdit);
                        }
                        return true;
                    }

                    return false;
                }
            });

            View clearSearchButton = searchBar.findViewById(R.id.clear_text);
            clearSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text and reloading page 1 brings back the unfiltered list.
                    searchEdit.setText("");
                    loadTasks(true);
                }
            });
        }

        // Required so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_search) {
            // Toggles the search bar; hiding it also hides the keyboard, while the entered text
            // and current results are kept.
            if (searchBar.getVisibility() != View.VISIBLE)
                searchBarVisibility = View.VISIBLE;
            else {
                searchBarVisibility = View.GONE;
                KeyboardUtils.hideKeyboardFromView(getContext(), searchEdit);
            }
            searchBar.setVisibility(searchBarVisibility);
        }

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
        Log.e("mamz", "task fragment onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Initial load once the view exists; the adapter is created in onCreateView, so loadTasks
        // will not skip it here.
        loadTasks(true);
    }

    private void requestLoadMore() {
        loadTasks(false);
    }

    private void openUrl(String url) {
        // Items without a URL do nothing; otherwise an ACTION_VIEW intent lets the system pick a
        // handler.
        if (TextUtils.isEmpty(url))
            return;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public int getSearchBarVisibility() {
        return searchBarVisibility;
    }

    /**
     * Binds each TaskItemBean to the task_item layout and paginates through the load-more hooks
     * set in onCreateView.
     */
    public class TaskAdapter extends BaseQuickAdapter<TaskItemBean, BaseViewHolder> {
        public TaskAdapter(Context context, List<TaskItemBean> mDatas, int layoutId) {
            super(layoutId, mDatas);
            setEnableLoadMore(true);
            // Load-more is triggered when the list scrolls to within 6 items of its end.
            setPreLoadNumber(6);
        }

        @Override
        public void convert(BaseViewHolder holder, TaskItemBean channelBean) {
            ImageView pic = holder.getView(R.id.pic);
            TextView textPic = holder.getView(R.id.progress);
            TextView title = holder.getView(R.id.title);
            TextView desc = holder.getView(R.id.desc);
            // Built-in entries carry a drawable resource id in pic, parsed back to int; server
            // items without a pic show a letter placeholder, and the rest load pic as an image.
            if ("-1".equals(channelBean.getId()) || "-2".equals(channelBean.getId())) {
                textPic.setVisibility(View.GONE);
                pic.setVisibility(View.VISIBLE);
                pic.setImageResource(Integer.valueOf(channelBean.getPic()));
            } else if (TextUtils.isEmpty(channelBean.getPic()) && !TextUtils.isEmpty(channelBean.getName())) {
                textPic.setVisibility(View.VISIBLE);
                pic.setVisibility(View.GONE);
                // Placeholder text is the first character of the name; for "Tasks" it shows "T".
                textPic.setText(channelBean.getName().substring(0,1));
            } else {
                textPic.setVisibility(View.GONE);
                pic.setVisibility(View.VISIBLE);
                AppUtils.loadImage(mContext, channelBean.getPic(), pic);
            }

            title.setText(channelBean.getName());
            if (TextUtils.isEmpty(channelBean.getIntro())) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(channelBean.getIntro());
            }

            View more = holder.getView(R.id.search_more);
            // The per-row more button gets its own listener, separate from the adapter's row-click
            // handler.
            more.setOnClickListener(new TaskItemClickListener(this, more, channelBean));
        }

        /**
         * Opens the item's action popup anchored at v; popupView is not used here.
         */
        public void onItemPopupViewClick(View v, TaskItemBean item, View popupView) {
            showItemPopup(v, item);
        }
    }

    // Built-in entries ("-1" invite, "-2" invite code) shown above the server tasks
    private List<TaskItemBean> buildDefaultTasks() {
        List<TaskItemBean> taskItemBeans = new ArrayList<>();
        TaskItemBean task1 = new TaskItemBean();
        // pic holds a resource id as a decimal string so both kinds of entry fit TaskItemBean;
        // convert parses it back with Integer.valueOf.
        task1.setPic(String.valueOf(R.mipmap.task_item_new_user));
        task1.setId("-1");
        task1.setName("邀请新用户");
        String reward = null;
        // Uses the invite_money from the app config when one is loaded, otherwise "0.5"; both
        // built-in entries show the same amount.
        if (AppSession.getConfig(getAppContext()) == null)
            reward = "0.5";
        else
            reward = AppSession.getConfig(getAppContext()).getInvite_money();

        task1.setIntro("奖励一天会员、现金￥" + reward + "元，\n每个用户注册后，自动赠送。");
        taskItemBeans.add(task1);

        TaskItemBean task2 = new TaskItemBean();
        task2.setPic(String.valueOf(R.mipmap.task_item_invite_code));
        task2.setId("-2");
        task2.setName("补填邀请码");
        task2.setIntro("对方获得一天会员、现金￥" + reward + "元\n拉新补填时用");
        taskItemBeans.add(task2);

        return taskItemBeans;
    }

    private void openMemberCenter(PopupWindow window, View view) {
        Intent intent = new Intent(getActivity(), MemberActivity.class);
        startActivity(intent);
        window.dismiss();
    }

    private void openAgentCenter(PopupWindow window, View view) {
        Intent intent = new Intent(getActivity(), AgentCenterActivity.class);
        startActivity(intent);
        window.dismiss();
    }

    private void openShareAndDismiss(PopupWindow window, View view) {
        ShareActivity.start(getActivity());
        window.dismiss();
    }

    private void onInviteCodeItemClick(final PopupWindow window, View view) {
        showInviteCodeDialog();
        window.dismiss();
    }

    private void onInviteCodeConfirm(EditText editText, View view) {
        // Input that is blank after trimming is rejected with a toast; otherwise the text is sent
        // as typed, untrimmed.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            showToast("邀请码不能为空");
            return;
        }

        submitInviteCode(editText.getText().toString());
    }

    private void submitInviteCode(String code) {
        ApiService2.fillInviteCode(getAppContext(), code, new LoadingObserver<Object>(getAppContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
            }

            @Override
            public void onSuccess(Object o) {
                showToast("邀请码补填成功。");
            }
        });
    }

    private void showInviteCodeDialog() {
        // Bottom-style dialog with one input; confirming goes through onInviteCodeConfirm, which
        // validates and submits.
        final Dialog dialog = new Dialog(getContext(), R.style.BottomPopupDialog);
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_input_invite_code, null);
        final EditText editText = (EditText) popupView.findViewById(R.id.edit);
        View confirm = popupView.findViewById(R.id.ok);
        confirm.setOnClickListener((v) -> {
            onInviteCodeConfirm(editText, v);
        });
        dialog.setContentView(popupView);
        dialog.show();
    }

    private void onOpenItemClick(TaskItemBean taskItemBean, PopupWindow window, View view) {
        openUrl(taskItemBean.getUrl());
        window.dismiss();
    }

    private void onClearSearch(View view) {
        searchEdit.setText("");
        loadTasks(true);
    }

    private void showItemPopup(final View v, final TaskItemBean channelBean) {
        PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));
        // Dims the whole activity window to 40% alpha while the popup is open; the dismiss
        // listener restores it to 1.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;

        getActivity().getWindow().setAttributes(lp);
        View inflateView = LayoutInflater.from(getContext()).inflate(R.layout.you_search_popup, null);
        TextView tvMenu1 = (TextView) inflateView.findViewById(R.id.action_channel);
        TextView tvMenu2 = (TextView) inflateView.findViewById(R.id.action_collect);
        TextView tvMenu3 = (TextView) inflateView.findViewById(R.id.action_home);
        View line1 = inflateView.findViewById(R.id.line1);
        View line2 = inflateView.findViewById(R.id.line2);
        // The invite entry gets three actions (share, member centre, agent centre), the
        // invite-code entry only the fill-in action, and server tasks only an open action.
        if ("-1".equals(channelBean.getId())) {
            tvMenu1.setText("进行邀请");
            tvMenu1.setOnClickListener((view) -> {
                openShareAndDismiss(popupWindow, view);
            });
            tvMenu2.setText("会员中心");
            tvMenu2.setOnClickListener((view) -> {
                openMemberCenter(popupWindow, view);
            });
            line2.setVisibility(View.VISIBLE);
            tvMenu3.setVisibility(View.VISIBLE);
            tvMenu3.setText("代理中心");
            tvMenu3.setOnClickListener((view) -> {
                openAgentCenter(popupWindow, view);
            });
        } else if ("-2".equals(channelBean.getId())) {
            line1.setVisibility(View.GONE);
            tvMenu2.setVisibility(View.GONE);
            tvMenu1.setText("进行补填");
            tvMenu1.setOnClickListener((view) -> {
                onInviteCodeItemClick(popupWindow, view);
            });
        } else {
            line1.setVisibility(View.GONE);
            tvMenu2.setVisibility(View.GONE);
            tvMenu1.setText("打开");
            tvMenu1.setOnClickListener((view) -> {
                onOpenItemClick(channelBean, popupWindow, view);
            });
        }

        popupWindow.setContentView(inflateView);
        // Shifts the popup 160 dp to the left of the anchor, and the negative y offset lifts it by
        // the anchor's height so its top lines up with the anchor's top rather than its bottom.
        int offset = -DisplayUtils.dpToPx(getAppContext(), 160.0f);
        popupWindow.showAsDropDown(v, offset, -v.getHeight());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

}
