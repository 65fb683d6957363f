package com.sd.huolient.interact;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.agent.AgentBaseActivity;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.ReceivedGiftItemBean;

import app.network.LoadingObserver;
import app.network.RetrofitFactory;
import app.network.RxTransformers;

import java.util.ArrayList;

/**
 * Received gifts, 30 a page from /money_log/getList.
 */
public class ReceivedGiftRecordActivity extends AgentBaseActivity {

    @Override
    public BaseQuickAdapter createAdapter() {
        return new BaseQuickAdapter<ReceivedGiftItemBean, BaseViewHolder>(R.layout.agent_list_item, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, ReceivedGiftItemBean item) {
            }
        };
    }

    @Override
    public void loadPage(boolean isRefresh) {
        String page = isRefresh ? "1" : "" + (adapter.getData().size() / 30 + 1);
        RetrofitFactory.getMainService().getReceivedGiftList(page, "30")
                .compose(RxTransformers.applyActivityMainTransform(this))
                .subscribe(new LoadingObserver<BaseListBean<ReceivedGiftItemBean>>(getApplicationContext()) {
                    @Override
                    public void onFailure(Throwable e, String msg) {
                        adapter.loadMoreFail();
                    }

                    @Override
                    public void onSuccess(BaseListBean<ReceivedGiftItemBean> result) {
                        if (isRefresh) {
                            adapter.replaceData(result.getList());
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            adapter.addData(result.getList());
                        }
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
}
