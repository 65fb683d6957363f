/*
 * Fills AgentBaseActivity's list screen with received gifts. onCreate relabels the header and the
 * column titles and fetches the totals once. loadPage fetches pages of 30 records, replacing the
 * data on refresh and appending it otherwise. The next page number comes from the adapter's item
 * count, so it stays right only while every page before it came back full.
 */
package com.sd.huolient.interact;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.agent.AgentBaseActivity;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.ReceivedGiftItemBean;
import com.sd.huolient.beans.ReceivedGiftStatisticsBean;

import java.util.ArrayList;
import java.util.List;

import app.common.CommonUtils;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;

/**
 * Gifts the user has received, 30 a page, with the gift count and the number of items above.
 */
public class ReceivedGiftRecordActivity extends AgentBaseActivity {

    @Override
    public BaseQuickAdapter createAdapter() {
        // The Context argument goes to the adapter, but rows are bound only through the layout's
        // view ids.
        BaseQuickAdapter adapter = new ReceivedGiftAdapter(this, new ArrayList<>(), R.layout.agent_list_item);
        // Shown in place of the list while it holds no records.
        adapter.setEmptyView(AppUtils.createCenteredTextView(this, "没有收礼记录"));
        return adapter;
    }

    @Override
    public void loadPage(final boolean isRefresh) {
        // Division binds before the string concatenation, so 60 rows give 60 / 30 + 1 = 3 and the
        // page "3", not "601".
        String page = isRefresh ? "1" : adapter.getItemCount() / 30 + 1 + "";
        ApiService2.getReceivedGiftList(getApplicationContext(), page, "30", new LoadingObserver<BaseListBean<ReceivedGiftItemBean>>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.log("onError: e:", e, " msg:", msg, "mamz");
                // The load-more state is marked failed even on a refresh, so the footer reflects
                // the error either way.
                adapter.loadMoreFail();
                // Only a refresh started the spinner and the shoot animation, so only a refresh
                // needs to stop them here.
                if (isRefresh) {
                    swipeRefreshLayout.setRefreshing(false);
                    shootRefreshView.reset();
                }
            }

            @Override
            public void onSuccess(BaseListBean<ReceivedGiftItemBean> result) {
                if (isRefresh) {
                    adapter.replaceData(result.getList());
                    // After a successful refresh the spinner and the animation stay up for another
                    // 500 ms, while a failed refresh stops them at once.
                    shootRefreshView.postDelayed(() -> {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }, 500);
                } else {
                    adapter.addData(result.getList());
                }
                // A full page of 30 means more may follow. A shorter page ends load-more, and
                // loadMoreEnd(false) keeps the end-of-list footer visible instead of hiding it.
                if (result.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.agent_popup_service_menu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title views come from the base layout, so they can only be set after super.onCreate
        // has built it.
        titleView.setText("收礼记录");
        ((TextView) findViewById(R.id.sub_title_left)).setText("收礼次数");
        ((TextView) findViewById(R.id.sub_title_right)).setText("礼物数量");
        ((TextView) findViewById(R.id.list_title1)).setText("送礼用户");
        ((TextView) findViewById(R.id.list_title2)).setText("礼物数量");
        ((TextView) findViewById(R.id.list_title3)).setText("收礼时间");
        // The totals load once per creation and are not reloaded with a refresh. On failure they
        // are only logged, and the header keeps the text from its layout.
        ApiService2.getReceivedGiftState(getApplicationContext(), new LoadingObserver<ReceivedGiftStatisticsBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.log("onError: e:", e, " msg:", msg, "mamz");
            }

            @Override
            public void onSuccess(ReceivedGiftStatisticsBean result) {
                ((TextView) findViewById(R.id.total_income)).setText(result.getCount());
                ((TextView) findViewById(R.id.total_income_count)).setText(result.getNum());
            }
        });
    }

    /**
     * Static, so it holds no hidden reference to the enclosing activity.
     */
    public static class ReceivedGiftAdapter extends BaseQuickAdapter<ReceivedGiftItemBean, BaseViewHolder> {
        public ReceivedGiftAdapter(Context context, List<ReceivedGiftItemBean> data, int layoutId) {
            super(layoutId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ReceivedGiftItemBean item) {
            // The three cells follow the column titles set in onCreate: sender, gift count, then
            // time.
            helper.setText(R.id.pay_user, item.getUsername());
            helper.setText(R.id.income, item.getNum());
            helper.setText(R.id.time, item.getCreate_at());
        }
    }
}
