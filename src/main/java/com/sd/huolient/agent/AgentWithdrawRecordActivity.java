/*
 * Lists the agent's withdraw history: onCreate relabels the inherited header and columns and loads
 * the totals, createAdapter supplies the row adapter, and loadPage fetches pages of 30 records,
 * replacing the list on refresh and appending otherwise. AgentWithdrawRecordAdapter binds each
 * record's account, amount and time to a row.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.WithDrawListBean;
import com.sd.huolient.beans.WithdrawListItemBean;
import com.sd.huolient.beans.WithdrawStateBean;

import app.common.CommonUtils;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录
 */
public class AgentWithdrawRecordActivity extends AgentBaseActivity {

    private Dialog dialog;

    // 加载提现汇总
    private void loadWithdrawSummary() {
        ApiService2.getWithdrawState(getApplicationContext(), new LoadingObserver<WithdrawStateBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.log("onError: e:", e, " msg:", msg, "mamz");
            }

            @Override
            public void onSuccess(WithdrawStateBean withdrawStateBean) {
                // Looked up when the response arrives; money and count are shown exactly as the
                // server's strings, and a failure leaves the layout values.
                TextView totalIncomeView = findViewById(R.id.total_income);
                TextView totalCountView = findViewById(R.id.total_income_count);
                totalIncomeView.setText(withdrawStateBean.getMoney());
                totalCountView.setText(withdrawStateBean.getCount());
            }
        });
    }

    @Override
    public BaseQuickAdapter createAdapter() {
        // Starts empty; the centred "没有提现记录" view appears whenever the loaded list has no rows.
        BaseQuickAdapter<WithdrawListItemBean, BaseViewHolder> adapter = new AgentWithdrawRecordAdapter(this, new ArrayList<>() ,R.layout.agent_list_item);
        adapter.setEmptyView(AppUtils.createCenteredTextView(this, "没有提现记录"));
        return adapter;
    }

    @Override
    public void loadPage(boolean isRefresh) {
        // The next page comes from the row count, for example 60 rows gives 60 / 30 + 1 = page 3,
        // while a refresh always asks for page 1. This only lands on the right page while every
        // loaded page held exactly 30 rows.
        final String page = isRefresh?"1":new StringBuilder("").append((adapter.getItemCount() / 30) + 1).toString();
        ApiService2.getWithdrawList(getApplicationContext(), page, "30", new LoadingObserver<WithDrawListBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.log("onError: e:", e, " msg:", msg, "mamz");
                // A refresh also stops the spinner and resets shootRefreshView; loadMoreFail is
                // called in both cases.
                if (isRefresh) {
                    swipeRefreshLayout.setRefreshing(false);
                    shootRefreshView.reset();
                }
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(WithDrawListBean withDrawListBean) {
                if (isRefresh) {
                    adapter.replaceData(withDrawListBean.getList());
                    // The refresh indicator is cleared 500 ms after the new data is in place, not
                    // at once.
                    CommonUtils.requireView(shootRefreshView).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500L);
                } else {
                    adapter.addData(withDrawListBean.getList());
                }

                // A full page of 30 keeps load-more enabled because more may follow; a shorter
                // page, including an empty one, ends paging.
                if (withDrawListBean.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else{
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relabels the header, summary and column views for withdraw data once super.onCreate has
        // run, and shows the rmb view.
        titleView.setText("提现记录");

        ((TextView)findViewById(R.id.sub_title_left)).setText("累计提现");
        ((TextView)findViewById(R.id.sub_title_right)).setText("提现笔数");

        ((TextView)findViewById(R.id.list_title1)).setText("提现账号");
        ((TextView)findViewById(R.id.list_title2)).setText("提现金额");
        ((TextView)findViewById(R.id.list_title3)).setText("提现时间");
        findViewById(R.id.rmb).setVisibility(View.VISIBLE);
        loadWithdrawSummary();
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.agent_popup_service_menu;
    }


    public static class AgentWithdrawRecordAdapter extends BaseQuickAdapter<WithdrawListItemBean, BaseViewHolder> {
        public AgentWithdrawRecordAdapter(Context context, List<WithdrawListItemBean> mDatas, int layoutId) {
            super(layoutId, mDatas);

        }

        /**
         * The amount gets a "¥" prefix, so money "12.5" shows as "¥12.5"; the account column shows
         * the zfb field.
         */
        @Override
        public void convert(BaseViewHolder helper, WithdrawListItemBean item) {
            ((TextView)helper.getView(R.id.pay_user)).setText(item.getZfb());
            ((TextView)helper.getView(R.id.income)).setText(new StringBuilder().append("¥").append(item.getMoney()).toString());
            ((TextView)helper.getView(R.id.time)).setText(item.getCreate_at());
        }


    }
}
