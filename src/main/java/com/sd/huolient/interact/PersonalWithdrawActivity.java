/*
 * Supplies WithdrawBaseActivity with the cached user's balance and with withdraw channel "1".
 */
package com.sd.huolient.interact;

import com.sd.huolient.agent.WithdrawBaseActivity;
import com.sd.huolient.beans.UserInfoBean;

import app.session.AppSession;

/**
 * Withdraws from the user's own wallet balance (the cached user's money).
 */
public class PersonalWithdrawActivity extends WithdrawBaseActivity {

    @Override
    public void loadBalance() {
        UserInfoBean user = AppSession.getCachedUserInfo(getApplicationContext());
        // A missing cached user or money value shows as "0" instead of failing; for example, money
        // "12.5" gives the text 当前帐户余额12.5元，.
        balance = user == null || user.getMoney() == null ? "0" : user.getMoney();
        currentBalanceView.setText("当前帐户余额" + balance + "元，");
    }

    @Override
    public String getWithdrawChannel() {
        return "1";
    }
}
