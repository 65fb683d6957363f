/*
 * Lists commission income records in 30-item pages under a header with total income and income
 * count, and opens a bottom dialog with details when a row is tapped. createAdapter builds the row
 * adapter and routes clicks through openDetail to showDetail. showDetail builds the dialog on
 * first use and keeps it and its three text views in fields for later taps. loadPage pages the
 * list through ApiService2 into the inherited adapter and refresh views, and onCreate makes the
 * rmb view visible, sets the title and starts a one-off stats request.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.IncomeListBean;
import com.sd.huolient.beans.IncomeListItemBean;
import com.sd.huolient.beans.IncomeStateBean;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AgentMoneyRecordActivity extends AgentBaseActivity {
    private Dialog dialog;
    private TextView channel;
    private TextView percentage;
    private TextView money;

    /**
     * Static entry used by the row click listener; it only forwards to the given instance's
     * showDetail.
     */
    public static void openDetail(AgentMoneyRecordActivity icontext, IncomeListItemBean item) {
        icontext.showDetail(item);
    }

    private void dismissPopup( View view) {
        dialog.dismiss();
    }

    @Override
    public BaseQuickAdapter createAdapter() {
        BaseQuickAdapter<IncomeListItemBean, BaseViewHolder> adapter = new AgentMoneyRecordAdapter(this, new ArrayList<>(), R.layout.agent_list_item);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped record is looked up by position and cast to IncomeListItemBean, which
                // this adapter is typed to hold.
                openDetail(AgentMoneyRecordActivity.this, (IncomeListItemBean) adapter.getItem(position));
            }
        });
        adapter.setEmptyView(AppUtils.createCenteredTextView(this, "没有收款记录"));
        return adapter;
    }

    @Override
    public void loadPage(boolean isRefresh) {
        // pages hold 30 items, so a full page means more may follow
        String page = isRefresh ? "1" : "" + (adapter.getItemCount() / 30 + 1);
        ApiService2.getIncomeList(getApplicationContext(), page, "30", new LoadingObserver<IncomeListBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                android.util.Log.d("mamz", "onError: e:" + e + " msg:" + msg);
                // A failed refresh stops the refresh animation immediately, and the load-more
                // footer is marked failed in either case.
                if (isRefresh) {
                    swipeRefreshLayout.setRefreshing(false);
                    shootRefreshView.reset();
                }
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(IncomeListBean item) {
                // A refresh replaces all rows and stops the refresh animation after 500 ms, while
                // a later page is appended to the existing rows.
                if (isRefresh) {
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
                // Only a full page of 30 keeps paging open; any shorter page, including an empty
                // one, ends it with loadMoreEnd.
                if (item.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }

    private void showDetail(IncomeListItemBean item) {
        // The dialog and its views are built only on the first tap, and later taps reuse them and
        // overwrite the three texts. So channel, percentage and money are non-null whenever dialog
        // is.
        if (dialog == null) {
            dialog = AppUtils.createBottomDialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.agent_popup_money, null);
            channel = (TextView) view.findViewById(R.id.channel);
            percentage = (TextView) view.findViewById(R.id.percentage);
            money = (TextView) view.findViewById(R.id.money);
            // Cancel only dismisses the dialog, which stays cached for the next row.
            view.findViewById(R.id.cancel).setOnClickListener(view1 -> dialog.dismiss());
            dialog.setContentView(view);
        }
        channel.setText(item.getFrom_username());
        // Formatting happens here, e.g. percent 40 and price 9.9 show as "40%" and "¥9.9".
        percentage.setText(item.getPercent() + "%");
        money.setText("¥" + item.getPrice());
        dialog.show();
    }

    private void loadIncomeStats() {
        ApiService2.getIncomeState(getApplicationContext(), new LoadingObserver<IncomeStateBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                android.util.Log.d("mamz", "onError: e:" + e + " msg:" + msg);
            }

            @Override
            public void onSuccess(IncomeStateBean item) {
                // total_income gets the all-time income and total_income_count the all-time income
                // count; a failure only logs and leaves them unchanged.
                TextView text = (TextView) findViewById(R.id.total_income);
                text.setText(item.getAll_income());
                TextView text2 = (TextView) findViewById(R.id.total_income_count);
                text2.setText(item.getAll_income_count());

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the invite screen, this one shows the rmb view, since its header total is an
        // income amount.
        findViewById(R.id.rmb).setVisibility(View.VISIBLE);
        titleView.setText("提成记录");
        loadIncomeStats();
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.agent_popup_service_menu;
    }

    public static class AgentMoneyRecordAdapter extends BaseQuickAdapter<IncomeListItemBean, BaseViewHolder> {
        public AgentMoneyRecordAdapter(Context context, List<IncomeListItemBean> mDatas, int layoutId) {
            super(layoutId, mDatas);
        }

        @Override
        public void convert(BaseViewHolder helper, IncomeListItemBean item) {
            ((TextView) helper.getView(R.id.pay_user)).setText(item.getUsername());
            ((TextView) helper.getView(R.id.income)).setText("¥" + item.getIncome());
            ((TextView) helper.getView(R.id.time)).setText(item.getCreate_at());
        }
    }
}
