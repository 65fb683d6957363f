/*
 * Agent variant of the withdraw screen: loadBalance, called from the base class's onCreate,
 * fetches the agent info into the shared balance field and label, and getWithdrawChannel supplies
 * "0" as the channel for withdraw requests.
 */
package com.sd.huolient.agent;

import com.sd.huolient.beans.AgentInfoBean;

import app.common.CommonUtils;
import app.network.ApiService2;
import app.network.LoadingObserver;

/**
 * 代理用户提现
 */
public class AgentWithdrawActivity extends WithdrawBaseActivity {
    @Override
    public void loadBalance() {
        ApiService2.getAgentInfo(getApplicationContext(), new LoadingObserver<AgentInfoBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.log("onError: e:", e, " msg:", msg, "mamz");
                // On failure the label is left unchanged, and any entered amount above zero is
                // then rejected by the base class's check.
                balance = "0";
            }

            @Override
            public void onSuccess(AgentInfoBean agentInfoBean) {
                balance = agentInfoBean.getBalance();
                currentBalanceView.setText(new StringBuilder("当前帐户余额").append(balance).append("元，").toString());
            }
        });
    }

    @Override
    public String getWithdrawChannel() {
        return "0";
    }
}
