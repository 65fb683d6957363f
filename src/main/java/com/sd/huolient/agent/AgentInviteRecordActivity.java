/*
 * Shows a paged list of invited users, each row giving username, reward amount and registration
 * time, under a header with the total and today's invite counts. createAdapter builds the row
 * adapter with a message for an empty list. loadPage fetches 30-item pages through ApiService2 and
 * drives the inherited adapter, swipeRefreshLayout and shootRefreshView. onCreate sets the title
 * and column captions, then starts a one-off stats request that fills the two count views when it
 * returns.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.InviteListBean;
import com.sd.huolient.beans.InviteListItemBean;
import com.sd.huolient.beans.InviteStateBean;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AgentInviteRecordActivity extends AgentBaseActivity {
    private Dialog dialog;

    @Override
    public BaseQuickAdapter createAdapter() {
        // Rows use the shared agent_list_item layout; the list starts empty, so the centred
        // no-records text shows until data arrives.
        AgentInviteRecordAdapter adapter = new AgentInviteRecordAdapter(this, new ArrayList<>(), R.layout.agent_list_item);
        adapter.setEmptyView(AppUtils.createCenteredTextView(this, "没有邀请记录"));
        return adapter;
    }

    @Override
    public void loadPage(boolean isRefresh) {
        // pages hold 30 items, so a full page means more may follow
        String page = isRefresh ? "1" : "" + (adapter.getItemCount() / 30 + 1);
        ApiService2.getInviteList(getApplicationContext(), page, "30", new LoadingObserver<InviteListBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                android.util.Log.d("mamz", "onError: e:" + e + " msg:" + msg);
                // A failed refresh stops the pull-to-refresh animation at once, and loadMoreFail
                // is called in both cases to mark the load-more footer as failed.
                if (isRefresh) {
                    swipeRefreshLayout.setRefreshing(false);
                    shootRefreshView.reset();
                }
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(InviteListBean item) {
                if (isRefresh) {
                    // A refresh swaps in the new page wholesale and stops the refresh animation
                    // 500 ms later rather than immediately, while a later page is appended after
                    // the existing rows.
                    adapter.replaceData(item.getList());
                    shootRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500);
                } else {
                    adapter.addData(item.getList());
                }
                // A page of fewer than 30 rows, including an empty one, ends paging through
                // loadMoreEnd. Exactly 30 leaves paging open for another call, even if that next
                // page comes back empty.
                if (item.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("邀请记录");

        TextView left = (TextView)findViewById(R.id.sub_title_left);
        left.setText("累计邀请");
        TextView right=(TextView)findViewById(R.id.sub_title_right);
        right.setText("今日邀请");


        TextView list_titile1=(TextView) findViewById(R.id.list_title1);
        list_titile1.setText("注册用户");

        TextView list_titile2=(TextView) findViewById(R.id.list_title2);
        list_titile2.setText("奖励金额");

        TextView list_titile3=(TextView) findViewById(R.id.list_title3);
        list_titile3.setText("注册时间");
        // The header text views are set only after super.onCreate has run. Stats load separately
        // from the list, once per onCreate.
        loadInviteStats();
    }

    private void loadInviteStats() {
        ApiService2.getInviteState(getApplicationContext(), new LoadingObserver<InviteStateBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                // A failed stats request only logs, leaving the count views as they were.
                android.util.Log.d("mamz", "onError: e:" + e + " msg:" + msg);
            }

            @Override
            public void onSuccess(InviteStateBean item) {

                // The counts go into the views with income-style ids from the shared layout:
                // total_income gets the all-time invite count and total_income_count gets today's.
                TextView text = (TextView) findViewById(R.id.total_income);
                text.setText(item.getAll_invite_count());
                TextView text2 = (TextView) findViewById(R.id.total_income_count);
                text2.setText(item.getToday_invite_count());

            }
        });
    }


    @Override
    public int getPopupLayoutId() {
        return R.layout.agent_popup_service_menu;
    }

    public static class AgentInviteRecordAdapter extends BaseQuickAdapter<InviteListItemBean, BaseViewHolder> {
        public AgentInviteRecordAdapter(Context context, List<InviteListItemBean> mDatas, int layoutId) {
            super(layoutId, mDatas);
        }

        @Override
        public void convert(BaseViewHolder helper, InviteListItemBean item) {
            ((TextView) helper.getView(R.id.pay_user)).setText(item.getUsername());
            ((TextView) helper.getView(R.id.income)).setText(item.getMoney());
            ((TextView) helper.getView(R.id.time)).setText(item.getCreate_at());
        }
    }
}
