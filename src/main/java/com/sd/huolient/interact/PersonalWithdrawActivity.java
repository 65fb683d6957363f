package com.sd.huolient.interact;

import com.sd.huolient.agent.WithdrawBaseActivity;

import app.session.AppSession;

/**
 * Withdraws the wallet balance (the user's money), sent as withdraw type "1".
 */
public class PersonalWithdrawActivity extends WithdrawBaseActivity {

    @Override
    public void loadBalance() {
        balance = AppSession.getCachedUserInfo(this).getMoney();
        currentBalanceView.setText("当前帐户余额" + balance + "元，");
    }

    @Override
    public String getWithdrawChannel() {
        return "1";
    }
}
