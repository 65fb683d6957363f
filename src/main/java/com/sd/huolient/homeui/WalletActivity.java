/*
 * Shows the user's wallet balance and routes its buttons to chat, record, withdraw and charge
 * screens. onCreate requires a cached user info object from AppSession and shows its money value
 * at once. onResume then calls refreshIncome, which fetches fresh user info, writes it back into
 * the session and rewrites the same income text. If no cached info exists, the activity shows a
 * toast and finishes before any click listener is attached.
 */
package com.sd.huolient.homeui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.agent.AgentWithdrawRecordActivity;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.interact.PersonalWithdrawActivity;
import com.sd.huolient.interact.ReceivedGiftRecordActivity;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import app.ui.WalletActionListener;
import app.ui.WalletOpenListener;
import app.util.AppUtils;

public class WalletActivity extends BaseActivity {

    private void openCustomerService(View sender) {
        AppUtils.openCollabChat(this);
    }

    private void openSuggestion(View sender) {
        AppUtils.openFeedbackChat(this);
    }

    /**
     * Has the View.OnClickListener shape, so onCreate attaches it as a method reference; the
     * sender view is ignored.
     */
    private void openAgentWithdrawRecord(View sender) {
        startActivity(new Intent(this, AgentWithdrawRecordActivity.class));
    }

    private void openReceivedGiftRecord(View sender) {
        startActivity(new Intent(this, ReceivedGiftRecordActivity.class));
    }

    private void openPersonalWithdraw(View sender) {
        startActivity(new Intent(this, PersonalWithdrawActivity.class));
    }

    private void openCharge(View sender) {
        // Starts the charge screen by an action string rather than a class, so the system resolves
        // the target from declared intent filters.
        startActivity(new Intent("com.zq.huolient.interact.ChargeActivity"));
    }

    /**
     * Public with a single View parameter, the shape Android needs for a method named in a
     * layout's android:onClick attribute.
     */
    public void onCustomerServiceClick(View sender) {
        AppUtils.openCollabChat(this);
    }

    public void onSuggestionClick(View sender) {
        AppUtils.openFeedbackChat(this);
    }

    /**
     * On success, the fetched info replaces the session copy that onCreate reads, then the income
     * text is set. A failure only logs, so the amount shown last stays on screen.
     */
    public void refreshIncome() {
        ApiService2.getUserInfo(this, new LoadingObserver<UserInfoBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onFailure: ");
            }

            @Override
            public void onSuccess(UserInfoBean result) {
                AppSession.setUserInfo(getApplicationContext(), result);
                TextView incomeView = (TextView) findViewById(R.id.income);
                incomeView.setText(result.getMoney());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_activity);
        setDefaultStatusBarColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowTitleEnabled(false);
        bindBackButton();
        // Without cached info there is no balance to show, so the screen closes; the return skips
        // all listener setup on the finishing activity.
        if (AppSession.getCachedUserInfo(getApplicationContext()) == null) {
            showToast("目前遇到一点小问题，我们会尽快解决");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.income)).setText(AppSession.getCachedUserInfo(getApplicationContext()).getMoney());

        // 给客服按钮添加点击事件
        findViewById(R.id.customer_service).setOnClickListener(new WalletOpenListener(this));

        // 给意见反馈按钮添加点击事件
        findViewById(R.id.suggestion).setOnClickListener(new WalletActionListener(this));

        // 打开提现记录
        findViewById(R.id.withdraw_detail).setOnClickListener(this::openAgentWithdrawRecord);

        // 打开已领取记录
        findViewById(R.id.receive_detail).setOnClickListener(this::openReceivedGiftRecord);

        // 打开提现/转出
        findViewById(R.id.withdraw).setOnClickListener(this::openPersonalWithdraw);

        // 打开充值
        findViewById(R.id.charge).setOnClickListener(this::openCharge);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate on first display and again each time the user comes back, for
        // example from the withdraw screen, so the balance reflects changes made there.
        refreshIncome();
    }
}
