/*
 * Base screen for withdrawing a balance: onCreate wires the views and click handlers, calls the
 * subclass's loadBalance to fill balance and currentBalanceView, then opens the notes dialog. A
 * withdraw click checks the entered amount against balance before submitWithdraw sends it with the
 * subclass's getWithdrawChannel, and success closes the screen. The toolbar menu opens a bottom
 * menu leading to the record list or customer service, and onResume shows the cached zfb account
 * once one is set.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.user.UserInfoActivity;

import app.common.CommonUtils;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import app.util.AppUtils;
import app.util.DisplayUtils;

/**
 * 代理用户提现基类
 */
public abstract class WithdrawBaseActivity extends BaseActivity {
    private View withdrawAllView;
    private View withdrawView;
    public TextView currentBalanceView;
    /**
     * Written by the subclass's loadBalance callback; null until then, which makes withdraw clicks
     * do nothing.
     */
    public String balance;
    private EditText moneyInput;


    /**
     * 点击账号框
     */
    private void onAccountClick(View view) {
        // With an account already cached the click does nothing; otherwise UserInfoActivity opens,
        // and onResume shows the new account on return.
        if (!TextUtils.isEmpty(AppSession.getCachedUserInfo(this).getZfb())) {
            return;
        }

        Intent intent = new Intent(this, UserInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 点击全部提现
     */
    private void onWithdrawAllClick(View view) {
        // Copies the balance string as it stands.
        moneyInput.setText(balance);
    }

    /**
     * 点击提现
     */
    private void onWithdrawClick(View view) {
        // 未输入金额时不处理
        if (balance == null || TextUtils.isEmpty(moneyInput.getText().toString())) {
            return;
        }
        // Non-numeric input is ignored without a message. An amount equal to the balance passes:
        // with balance "100", input "100" is submitted while "100.01" shows the toast.
        float amount;
        try {
            amount = Float.valueOf(moneyInput.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        if (amount > Float.valueOf(balance)) {
            showInfoToast("提现金额不能大于用户余额");
            return;
        }
        // Sends the raw input text, not the parsed float.
        submitWithdraw(moneyInput.getText().toString());
    }

    private void onRecordClick(View view) {
        Intent intent = new Intent(WithdrawBaseActivity.this, AgentWithdrawRecordActivity.class);
        startActivity(intent);

        // centerMenuDialog is non-null here because this handler is only attached inside
        // showCenterMenu after the dialog is created.
        centerMenuDialog.dismiss();
    }

    private void onServiceClick(View view) {
        AppUtils.openOfficialService(this);
        centerMenuDialog.dismiss();
    }

    private void onCancelClick(View view) {
        centerMenuDialog.dismiss();
    }

    private void onNotesCloseClick(View view) {
        notesDialog.dismiss();
    }

    /**
     * 加载余额
     */
    public abstract void loadBalance();

    /**
     * 获取提现通道类型
     */
    public abstract String getWithdrawChannel();

    /**
     * 提交提现
     */
    private void submitWithdraw(final String money) {
        // Failure is only logged and the screen stays open; success shows a toast and finishes the
        // activity.
        ApiService2.withdraw(getApplicationContext(), money, getWithdrawChannel(), new LoadingObserver<Object>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.log("onError: e:", e, " msg:", msg, "mamz");
            }

            @Override
            public void onSuccess(Object obj) {
                showInfoToast("申请提现成功，资金稍后会转入您的支付宝账号");
                finish();
            }
        });
    }


    private Dialog centerMenuDialog;
    private void showCenterMenu() {
        // Built on first use, then reused on later menu taps.
        if (centerMenuDialog == null) {
            centerMenuDialog = AppUtils.createBottomDialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.agent_popup_center_menu, null);
            view.findViewById(R.id.withdraw_record).setOnClickListener(v->onRecordClick(v));
            view.findViewById(R.id.customer_service).setOnClickListener(v->onServiceClick(v));
            view.findViewById(R.id.cancel).setOnClickListener(v->centerMenuDialog.dismiss());
            centerMenuDialog.setContentView(view);
        }

        centerMenuDialog.show();
    }

    private Dialog notesDialog;
    private void showNotesDialog() {
        if (notesDialog == null) {
            // Cancelable, so back dismisses it too; the decor view gets 15dp side padding. It is
            // shown on every onCreate.
            notesDialog = new Dialog(this, R.style.BottomPopupDialog);
            notesDialog.setCancelable(true);
            Window window = notesDialog.getWindow();
            View decorView = window.getDecorView();
            decorView.setPadding(DisplayUtils.dpToPx(this, 15.0f),0,DisplayUtils.dpToPx(this, 15.0f),0);
            View view = LayoutInflater.from(this).inflate(R.layout.agent_popup_withdraw_notes, null);
            view.findViewById(R.id.close).setOnClickListener(v -> onNotesCloseClick(v));
            notesDialog.setContentView(view);
        }
        notesDialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_withdraw_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bindBackButton();
        setToolbarTitle("余额提现");

        toolbar.setNavigationIcon(R.mipmap.personal_back);

        // 沉浸式状态栏设置
        ImmersionBar.with(this)
                .statusBarColor(R.color.dividerThin)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(0xFFFFFFFF)
                .fitsSystemWindows(true)
                .init();

        zfbAccountView = findViewById(R.id.zfb_account);
        withdrawAllView = findViewById(R.id.withdraw_all);
        withdrawView = findViewById(R.id.withdraw);
        currentBalanceView = findViewById(R.id.current_balance);
        moneyInput = findViewById(R.id.money);

        zfbAccountView.setOnClickListener(view -> onAccountClick(view));
        withdrawAllView.setOnClickListener(view -> onWithdrawAllClick(view));
        withdrawView.setOnClickListener(view -> onWithdrawClick(view));

        loadBalance();
        showNotesDialog();
    }

    public @Override boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_agent_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Only this item opens the bottom menu; any other item goes to the default handling.
            case R.id.toolbar_download: {
                showCenterMenu();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Assigned in onCreate, which always runs before the onResume that uses it.
     */
    private TextView zfbAccountView;

    @Override
    public void onResume() {
        super.onResume();

        final String zfb = AppSession.getCachedUserInfo(this).getZfb();
        // An empty cached account leaves the layout's text, so the account view still invites a
        // tap.
        if(!TextUtils.isEmpty(zfb)){
            zfbAccountView.setText(zfb);
        }
    }
}
