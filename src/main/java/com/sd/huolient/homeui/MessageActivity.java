/*
 * Shows the user's chat sessions in a list that loads 30 at a time and opens ChatActivity for a
 * tapped session. The sessions list is handed to the adapter as its data, so rows added by
 * loadSessions and replaced by refreshSession go through the same list that pageCount counts. The
 * tapped position is remembered so that onResume, after returning from a chat, re-fetches only
 * that row.
 */
package com.sd.huolient.homeui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.SessionBean;
import com.sd.huolient.beans.SessionItemBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.messageui.activity.ChatActivity;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;
import app.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView messageList;
    private SessionAdapter adapter;
    private List<SessionItemBean> sessions = new ArrayList<>();
    /**
     * Stays -1 until a row is tapped; onResume refreshes only a set position.
     */
    private int currentPosition = -1;
    private boolean endReached = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);
        setDefaultStatusBarColor();
        setToolbarTitle("我的消息");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        bindBackButton();
        messageList = findViewById(R.id.message_type_list);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SessionAdapter(sessions);
        messageList.setAdapter(adapter);
        // The adapter calls this when the list is scrolled to its end, to fetch the next page.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadSessions();
            }
        }, messageList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                currentPosition = position;
                ChatActivity.start2(MessageActivity.this, MessageActivity.this.adapter.getItem(position).getSid(), MessageActivity.this.adapter.getItem(position).getTarget());
            }
        });
        loadSessions();
    }

    /**
     * Rounds the loaded row count up to whole pages of 30: 0 rows give 0, 30 give 1 and 31 give 2.
     */
    private int pageCount() {
        if (sessions.size() % 30 == 0) {
            return sessions.size() / 30;
        }
        return sessions.size() / 30 + 1;
    }

    private void loadSessions() {
        // Requests page pageCount() + 1 with page size "30"; with 60 rows loaded, page "3" is
        // requested.
        ApiService2.requestSessions(getApplicationContext(), CommonUtils.newBuilder("").append(pageCount() + 1).toString(), "30", new LoadingObserver<SessionBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
                // Puts the load-more footer into its failed state so paging can be tried again.
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(SessionBean bean) {
                // A page shorter than 30 means the server has no more sessions.
                if (bean.getList().size() < 30) {
                    endReached = true;
                }
                adapter.addData(bean.getList());
                adapter.notifyDataSetChanged();
                // Only a full page of 30 keeps load-more active; a shorter page ends paging, and
                // loadMoreEnd(true) hides the footer.
                if (bean.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        });
    }

    private void refreshSession(final int position) {
        // With a page size of "1", page position + 1 holds exactly the row at that 0-based
        // position; position 4 requests page "5".
        ApiService2.requestSessions(getApplicationContext(), CommonUtils.newBuilder("").append(position + 1).toString(), "1", new LoadingObserver<SessionBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
            }

            @Override
            public void onSuccess(SessionBean bean) {
                // sessions is the adapter's data list, so replacing the row here and calling
                // notifyItemChanged redraws only that row.
                sessions.remove(position);
                sessions.add(position, bean.getList().get(0));
                adapter.notifyItemChanged(position);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // 返回时刷新最近打开的会话
        if (currentPosition >= 0) {
            refreshSession(currentPosition);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static class SessionAdapter extends BaseQuickAdapter<SessionItemBean, BaseViewHolder> {
        public SessionAdapter(List<SessionItemBean> data) {
            super(R.layout.message_type_item, data);
            // Enables the load-more footer that drives MessageActivity's paging.
            this.setEnableLoadMore(true);
        }

        @Override
        public void convert(BaseViewHolder helper, final SessionItemBean item) {
            // A tap on the avatar opens the other user's profile, separately from the row click
            // that opens the chat.
            helper.getView(R.id.center_icon).setOnClickListener(view -> openUserProfile(item, view));
            AppUtils.loadImageCircle(mContext, item.getTarget().getAvatar(), (ImageView) helper.getView(R.id.center_icon));
            // The unread count arrives as a string and is parsed here. The else branch hides the
            // badge because a recycled row may still show an earlier count.
            if (Integer.valueOf(item.getUnread_count()) > 0) {
                ((TextView) helper.getView(R.id.corner_red_dot)).setText(item.getUnread_count());
                helper.getView(R.id.corner_red_dot).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.corner_red_dot).setVisibility(View.GONE);
            }
            ((TextView) helper.getView(R.id.last_msg)).setText(item.getNew_msg());
            ((TextView) helper.getView(R.id.target_user_name)).setText(item.getTarget().getUsername());
            ((TextView) helper.getView(R.id.latest_message_time)).setText(item.getTime());
        }

        public void openUserProfile(SessionItemBean bean, View view) {
            PersonalCenterActivity.startForUid(mContext, bean.getTarget().getUid());
        }
    }
}
